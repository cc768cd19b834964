/*
 * Downloads files over HTTP into the app cache directory, either synchronously as a resized image
 * or in the background on a fixed pool of ten threads. pendingUrls keeps one background download
 * per url in flight, and cachedFiles records the absolute paths already on disk, seeded from the
 * directory listing at construction. After a background download, or at once when the file is
 * already cached, a PostprocessTask runs the postprocessor on a worker thread and posts a
 * ListenerNotifyTask to the handler, which calls the listener on the constructing thread. Listener
 * and postprocessor are held weakly, so either may be gone by the time a task runs.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Downloader {

    /**
     * Guarded by synchronizing on the set itself; holds urls whose PersistentDownloadTask is
     * queued or running, and the task removes its url when it finishes, gets no stream or hits an
     * IOException.
     */
    public final Set<String> pendingUrls = new HashSet<String>();
    /**
     * Holds absolute file paths, not urls, and is also guarded by synchronizing on itself; lookups
     * compare against urlToFile(url).getAbsolutePath().
     */
    public final Set<String> cachedFiles = new HashSet<String>();
    public final String contextName;
    public ExecutorService executor;
    public final WeakReference<PersistentDownloadListener> listenerRef;
    public final WeakReference<Postprocessor> postprocessorRef;
    public final Handler handler;
    public final File cacheDir;

    public interface PersistentDownloadListener {
        public void downloadFinished( String url, Object result );
    }

    public interface Postprocessor {
        public Object processOnWorkerThread( String url );
    }

    public Downloader( Context context, PersistentDownloadListener listener, Postprocessor postprocessor ) {
        this.contextName = context.getClass().getSimpleName();
        // Pool threads are named after the constructing context class through NamedThreadFactory.
        this.executor = Executors.newFixedThreadPool( 10, new NamedThreadFactory(contextName) );
        this.listenerRef = new WeakReference<PersistentDownloadListener>( listener );
        this.postprocessorRef = new WeakReference<Postprocessor>( postprocessor );
        // The Handler binds to the constructing thread's looper. With a null listener it stays
        // null, and PostprocessTask then skips the notify step.
        this.handler = listener == null ? null : new Handler();

        this.cacheDir = context.getCacheDir();
        // Every file already in the cache directory counts as cached, including files this class
        // did not write.
        for( File file : this.cacheDir.listFiles() ) {
            this.cachedFiles.add( file.getAbsolutePath() );
        }
    }

    /**
     * Returns the open response stream only for HTTP 200, and null for any other status or
     * exception; the caller must close the stream. A timeout of zero means connect and read wait
     * without limit.
     */
    static public InputStream download( String url ) {

        try {
            HttpURLConnection urlConnect = (HttpURLConnection) new URL(url).openConnection();
            urlConnect.setConnectTimeout(0);
            urlConnect.setReadTimeout(0);
            InputStream inStream = urlConnect.getInputStream();

            int httpResponse = urlConnect.getResponseCode();
            if( httpResponse != 200 ) {
                return null;
            }

            return inStream;
        } catch (Exception e) {
            return null;
        }

    }

    public String urlToFileName( String url ) {
        return url.replace('/','_');
    }

    public File urlToFile( String url ) {
        return new File( this.cacheDir, urlToFileName(url) );
    }

    public String urlToFilePath( String url ) {
        return urlToFile( url ).getAbsolutePath();
    }

    public boolean isCached( String url ) {
        synchronized( this.cachedFiles ) {
            if( this.cachedFiles.contains( urlToFile( url ).getAbsolutePath() ) ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the cached file at once if its path is recorded; otherwise downloads, scales to
     * exactly width by height and stores a PNG under the url's file name. Returns null on a failed
     * download, an undecodable image or an IOException. width and height must be non-zero, because
     * they divide the source size.
     */
    public File downloadBlockScaleImage( String url, int width, int height ) {

        //Check if file has already been downloaded and cached:
        synchronized( this.cachedFiles ) {
            if( this.cachedFiles.contains(urlToFile(url).getAbsolutePath()) ) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile( urlToFilePath( url ), opts );
                return urlToFile( url );
            }
        }

        //If not, actually download it:
        InputStream inputStream = download( url );
        if( inputStream == null ) {
            return null;
        }

        // The full-size download goes to this fixed scratch name and is deleted in the finally
        // block, so only the scaled PNG stays in the cache.
        File tempFile = new File( this.cacheDir, "_temp_file__" );
        File destFile;
        try {
        	
            System.gc();
            //Download as full-sized image at first:
            FileOutputStream outStream = new FileOutputStream( tempFile );
            byte[] buffer = new byte[1024];
            int numRead=0;
            while( (numRead=inputStream.read(buffer)) != -1 ) {
                outStream.write( buffer, 0, numRead );
            }
            Utils.close( outStream );

            //Get dimensions of full-sized image:
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( tempFile.getAbsolutePath(), opts );
            int uncutWidth = opts.outWidth;
            int uncutHeight = opts.outHeight;

            //Create temporarily lower-res bitmap sampled down to nearest power of 2:
            int sampleFactorPow2 = Utils.getNextPowerOf2( Math.max(1, Math.min( uncutWidth/width, uncutHeight/height ) ) );
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleFactorPow2;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            Bitmap loadSampledBitmap = BitmapFactory.decodeFile( tempFile.getAbsolutePath(), opts );
            if( loadSampledBitmap == null ) {
                return null;
            }

            //Create block-scale image for bitmap:
            Bitmap finalBitmap = Bitmap.createScaledBitmap( loadSampledBitmap, width, height, true );

            //Save image:
            destFile = urlToFile(url);
            FileOutputStream output = new FileOutputStream( destFile );
            finalBitmap.compress( Bitmap.CompressFormat.PNG, 100, output );
            Utils.close( output );

            //Free up Bitmap resources:
            loadSampledBitmap.recycle();
            finalBitmap.recycle();

            System.gc();

            //Mark file as downloaded:
            synchronized( this.cachedFiles ) {
                // The path is recorded only after the PNG has been written and its stream closed.
                this.cachedFiles.add( destFile.getAbsolutePath() );
            }

        } catch (IOException e) {
            return null;
        } finally {
            Utils.close( inputStream );
            tempFile.delete();
        }

        return destFile;
    }

    /**
     * Either schedules postprocessing for an already cached url, or starts one background download
     * per url; a repeat request while the url is still pending is dropped, and the single notify
     * covers both.
     */
    public void requestPersistentDownload( String url ) {

        //Check if file is already downloaded and cached:
        File destFile = urlToFile( url );
        synchronized( this.cachedFiles ) {
            if( this.cachedFiles.contains(destFile.getAbsolutePath()) ) {
                try {
                    // Exceptions from execute, such as rejection after shutdown, are swallowed, so
                    // no notify follows.
                    this.executor.execute( new PostprocessTask( url ) );
                } catch (Exception e2) {}
                return;
            }
        }

        synchronized( this.pendingUrls ) {

            //Check if file has already been requested:
            if( this.pendingUrls.contains(url) ) {
                return;
            }

            this.pendingUrls.add( url );

            try {
                this.executor.execute( new PersistentDownloadTask( url ) );
            } catch (Exception e2) {}

        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; clearing the weak references
     * leaves any task still running with no postprocessor or listener.
     */
    public void shutdown() {
        this.executor.shutdownNow();
        this.listenerRef.clear();
        this.postprocessorRef.clear();
    }

    //Deletes the cached file for the url:
    public void deleteFile( String url ) {
        // The file is deleted and its path is removed from cachedFiles.
        urlToFile(url).delete();
        synchronized( this.cachedFiles ) {
            this.cachedFiles.remove( urlToFilePath( url ) );
        }
    }

    /**
     * Runs on the handler's thread and calls the listener only if it has not been collected or
     * cleared by shutdown.
     */
    public class ListenerNotifyTask implements Runnable {

        public final String url;
        public final Object result;

        public ListenerNotifyTask( String url, Object result ) {
            this.url = url;
            this.result = result;
        }

        @Override
        public void run() {
                PersistentDownloadListener listener = Downloader.this.listenerRef.get();
                if( listener != null ) {
                    listener.downloadFinished(this.url, this.result);
                }
        }

    }

    /**
     * Runs on a pool thread so the postprocessor's work stays off the handler thread; the listener
     * then receives its return value, or null when there is no postprocessor.
     */
    public class PostprocessTask implements Runnable {

        public final String url;

        public PostprocessTask( String url ) {
            this.url = url;
        }

        @Override
        public void run() {
            Object processedResult = null;
            Postprocessor postprocessor = Downloader.this.postprocessorRef.get();
            if( postprocessor != null ) {
                processedResult = postprocessor.processOnWorkerThread(this.url);
            }

            // The notify step is posted back whenever there is a handler, even when the
            // postprocessor is gone and the result is null.
            if( Downloader.this.handler != null ) {
                Downloader.this.handler.post( Downloader.this.new ListenerNotifyTask( this.url, processedResult ) );
            }
        }
    }

    public class PersistentDownloadTask implements Runnable {

        public final String url;

        public PersistentDownloadTask( String url ) {
            this.url = url;
        }

        @Override
        public void run() {

            // With no stream the url is freed from pendingUrls, so a later request can retry it.
            InputStream inputStream = Downloader.download(this.url);
            if( inputStream == null ) {
                synchronized( Downloader.this.pendingUrls ) {
                    Downloader.this.pendingUrls.remove( this.url );
                }
                return;
            }

            try {

                //Save file:
                File destFile = urlToFile(this.url);
                // Writes straight to the final cache file; its path joins cachedFiles only after
                // the stream is closed.
                FileOutputStream outStream = new FileOutputStream( destFile );
                byte[] buffer = new byte[1024];
                int numRead=0;
                while( (numRead=inputStream.read(buffer)) != -1 ) {
                    outStream.write( buffer, 0, numRead );
                }
                Utils.close( outStream );

                synchronized( Downloader.this.cachedFiles ) {
                    Downloader.this.cachedFiles.add( destFile.getAbsolutePath() );
                }

                synchronized( Downloader.this.pendingUrls ) {
                    Downloader.this.pendingUrls.remove( this.url );
                }

                try {
                    // Postprocessing is queued on the same pool, behind any downloads already
                    // waiting.
                    Downloader.this.executor.execute( new PostprocessTask(this.url) );
                } catch( Exception e2 ) {
                    //The pool is probably already shut down
                }

                // The finally block still closes the input stream before this return.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.close( inputStream );
            }

            // Reached only after an IOException, freeing the url so it can be requested again.
            synchronized( Downloader.this.pendingUrls ) {
                Downloader.this.pendingUrls.remove( this.url );
            }
        }

    }

    /**
     * Names threads prefix-1, prefix-2 and so on; the atomic counter keeps names distinct when
     * threads are created concurrently.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        public final AtomicInteger counter = new AtomicInteger(0);
        public final String prefix;

        public NamedThreadFactory( String prefix ) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread( Runnable runnable ) {
            int counterVal = this.counter.incrementAndGet();
            return new Thread( runnable, this.prefix +"-"+counterVal );
        }
    }

}
