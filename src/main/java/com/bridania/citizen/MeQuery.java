/*
 * Defines the GraphQL `me` query, which asks for the caller's id and permission strings, and the
 * typed model its response is mapped into. Apollo calls responseFieldMapper to get a Data.Mapper,
 * which reads the single `me` object through Me.Mapper. The marshaller methods write the same
 * fields back in the same order. Data and Me are immutable holders that compute their toString and
 * hashCode results once and cache them in volatile fields. The query has no variables, so the
 * builder just creates a new instance.
 */
package com.bridania.citizen;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MeQuery implements Query<MeQuery.Data, MeQuery.Data, Operation.Variables> {
  public static final String OPERATION_DEFINITION = "query me {\n"
      + "  me {\n"
      + "    __typename\n"
      + "    id\n"
      + "    permissions\n"
      + "  }\n"
      + "}";

  public static final String OPERATION_ID = "a99d03754e7d16db898194da96c25be69fd13271076467c540d30038ccf94f51";

  public static final String QUERY_DOCUMENT = "query me {\n"
      + "  me {\n"
      + "    __typename\n"
      + "    id\n"
      + "    permissions\n"
      + "  }\n"
      + "}";

  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "me";
    }
  };

  /**
   * The query declares no arguments, so every instance carries Apollo's empty variables.
   */
  public final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  /**
   * The operation's data type and value type are both Data, so the parsed result is returned
   * unchanged.
   */
  @Override
  public Data wrapData(Data data) {
    return data;
  }

  @Override
  public Variables variables() {
    return variables;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    public MeQuery build() {
      return new MeQuery();
    }
  }

  public static class Me {
    /**
     * Each entry gives response name, field name, arguments and whether the field may be null, and
     * only __typename is required. Mapper and marshaller index this array by position, so
     * reordering it pairs values with the wrong fields.
     */
    public static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("permissions", "permissions", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    public final @NotNull String typename;

    public final @Nullable String id;

    public final @Nullable List<String> permissions;

    /**
     * These hold the cached toString and hashCode results. Transient keeps them out of Java
     * serialization, and volatile makes a written value visible to other threads.
     */
    public transient volatile String stringCache;

    public transient volatile int hashCode;

    public transient volatile boolean hashCodeMemoized;

    public Me(@NotNull String typename, @Nullable String id, @Nullable List<String> permissions) {
      // __typename is the one required field, so a null here fails at construction with the
      // message "__typename == null". The list reference is stored as given, not copied.
      this.typename = com.apollographql.apollo.api.internal.Utils.checkNotNull(typename, "__typename == null");
      this.id = id;
      this.permissions = permissions;
    }

    public @NotNull String __typename() {
      return this.typename;
    }

    public @Nullable String id() {
      return this.id;
    }

    public @Nullable List<String> permissions() {
      return this.permissions;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], Me.this.typename);
          writer.writeString(fields[1], Me.this.id);
          // The list is written item by item as strings, with the raw List parameter cast back to
          // List<String>.
          writer.writeList(fields[2], Me.this.permissions, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (String item : (List<String>) items) {
                listItemWriter.writeString(item);
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      // The text is built only on the first call. Because the constructor keeps the caller's list,
      // a later change to that list is not reflected in the cached text or hash.
      if (stringCache == null) {
        stringCache = "Me{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "permissions=" + permissions
          + "}";
      }
      return stringCache;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Me) {
        Me that = (Me) o;
        // Two null ids or two null lists count as equal, but a null never matches a non-null
        // value.
        return this.typename.equals(that.typename)
         && ((this.id == null) ? (that.id == null) : this.id.equals(that.id))
         && ((this.permissions == null) ? (that.permissions == null) : this.permissions.equals(that.permissions));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeMemoized) {
        // Each field is mixed in by multiplying by 1000003 and then XORing its hash, with null
        // counting as 0, so the order of the steps affects the result.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= (permissions == null) ? 0 : permissions.hashCode();
        // The value is stored before the flag is set, so a thread that sees hashCodeMemoized true
        // also sees the finished hash. Threads that both pass the check compute the same value.
        hashCode = h;
        hashCodeMemoized = true;
      }
      return hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Me> {
      @Override
      public Me map(ResponseReader reader) {
        // Fields are read in the order of the fields array, and each permission element is read as
        // a plain string.
        final String typename = reader.readString(fields[0]);
        final String id = reader.readString(fields[1]);
        final List<String> permissions = reader.readList(fields[2], new ResponseReader.ListReader<String>() {
          @Override
          public String read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readString();
          }
        });
        // A null __typename returned by the reader is rejected by the constructor.
        return new Me(typename, id, permissions);
      }
    }
  }

  public static class Data implements Operation.Data {
    public static final ResponseField[] fields = {
      ResponseField.forObject("me", "me", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    public final @Nullable Me me;

    public transient volatile String stringCache;

    public transient volatile int hashCode;

    public transient volatile boolean hashCodeMemoized;

    public Data(@Nullable Me me) {
      this.me = me;
    }

    public @Nullable Me me() {
      return this.me;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null me is written as a null object rather than skipped.
          writer.writeObject(fields[0], Data.this.me != null ? Data.this.me.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if (stringCache == null) {
        stringCache = "Data{"
          + "me=" + me
          + "}";
      }
      return stringCache;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return ((this.me == null) ? (that.me == null) : this.me.equals(that.me));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeMemoized) {
        // For example, with a null me the result is 1 × 1000003, XORed with 0, which is 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (me == null) ? 0 : me.hashCode();
        hashCode = h;
        hashCodeMemoized = true;
      }
      return hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One Me.Mapper is reused for every map call on this instance, but responseFieldMapper
       * creates a new Data.Mapper on each call.
       */
      public final Me.Mapper meFieldMapper = new Me.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        final Me me = reader.readObject(fields[0], new ResponseReader.ObjectReader<Me>() {
          @Override
          public Me read(ResponseReader reader) {
            return meFieldMapper.map(reader);
          }
        });
        return new Data(me);
      }
    }
  }
}
