/*
 * Maps rows of the EventArtists table, whose columns hold artist and event ids, names and titles.
 * The loader creates the table with seven columns and registers a JSON parser for each one.
 * loadModel keeps only EventArtistId, so the model exposes nothing beyond its id and its type.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventArtist extends Model {

	public static final ModelLoader LOADER = new EventArtistLoader();

	/* Members */
	public long mId;

	public static class EventArtistLoader extends ModelLoader {

		@Override
		public ModelType getModelType() {
			return ModelType.EVENT_ARTIST;
		}

		@Override
		public String getTableName() {
			return "EventArtists";
		}

		@Override
		public String getIdColumnName() {
			return "EventArtistId";
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public String getSqlCreateString() {
			StringBuilder sql = new StringBuilder();

			// Column names are repeated as literals here, in getTableName, getIdColumnName,
			// loadModel and the parsers; renaming a column means changing each copy.
			sql.append("CREATE TABLE IF NOT EXISTS ").append("EventArtists").append("(");
			sql.append("EventArtistId").append(" INTEGER PRIMARY KEY,");
			sql.append("ArtistId").append(" INTEGER,");
			sql.append("ArtistName").append(" TEXT,");
			sql.append("ArtistTitle").append(" TEXT,");
			sql.append("ArtistCompany").append(" TEXT,");
			sql.append("EventId").append(" INTEGER,");
			sql.append("EventTitle").append(" TEXT)");

			return sql.toString();
		}

		@Override
		public Model loadModel(Cursor cursor) {
			EventArtist eventArtist = new EventArtist();

			// Only the id is read; the other six columns stay in the table but are not carried on
			// the model.
			eventArtist.mId = readLong(cursor, "EventArtistId");

			return eventArtist;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList("EventArtists");
		}

		private EventArtistLoader() {
			putParserHelper("EventArtistId", new JsonLongParser("EventArtistId"));
			putParserHelper("ArtistId", new JsonLongParser("ArtistId"));
			putParserHelper("ArtistName", new JsonStringParser("ArtistName"));
			putParserHelper("ArtistTitle", new JsonStringParser("ArtistTitle"));
			putParserHelper("ArtistCompany", new JsonStringParser("ArtistCompany"));
			putParserHelper("EventId", new JsonLongParser("EventId"));
			putParserHelper("EventTitle", new JsonStringParser("EventTitle"));
		}
	}

	/**
	 * Private, so instances come only from the loader.
	 */
	private EventArtist() {}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.EVENT_ARTIST;
	}
}
