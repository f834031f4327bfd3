package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.SongFilterRequest;

import java.io.Serializable;

/**
 * message wrapper for chunked results.
 * the next chunk request is dropped once the last result has been reached.
 */
public class ChunkedResultMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Object data;

    @Expose
    public SongFilterRequest nextChunkRequest;


    /**
     * A null nextChunkRequest tells the receiver there are no more chunks to fetch.
     */
    public ChunkedResultMsg(Object data, SongFilterRequest nextChunkRequest) {
        this.data = data;
        if (nextChunkRequest != null && nextChunkRequest.lastResult != null && nextChunkRequest.lastResult.booleanValue()) {
            this.nextChunkRequest = null;
        } else {
            this.nextChunkRequest = nextChunkRequest;
        }
    }

}
