/*
 * Pairs a cover-art message with the callback that receives its downloaded bytes, so a downloader
 * can take both as one value.
 */
package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.messaging.model.CoverArtMsg;

final class CoverArtRequest
{
  public CoverArtMsg coverArt;
  public ResultCallback<byte[]> callback;
  
  public CoverArtRequest(CoverArtMsg coverArt, ResultCallback<byte[]> cb)
  {
    this.coverArt = coverArt;
    this.callback = cb;
  }
}
