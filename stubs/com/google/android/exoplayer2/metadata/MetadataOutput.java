/*
 * Stand-in for ExoPlayer's MetadataOutput (com.google.android.exoplayer2.metadata), which is not
 * served in the version the code is written for. Told about the stream's metadata on the main
 * looper.
 */
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
