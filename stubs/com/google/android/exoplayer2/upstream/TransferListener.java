/*
 * Stand-in for the old ExoPlayer API's TransferListener (com.google.android.exoplayer2.upstream),
 * which is not served in the version the code is written for. Told about data transfers; nothing
 * here reports them.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Lacks ExoPlayer's transfer callbacks.
 */
public interface TransferListener {
}
