/*
 * Supplies the rows of a list of upcoming songs, each showing the song title, the artist and a
 * cover image loaded through the ArtworkLoader at one pixel size read from resources. Rows the
 * ListView passes back are reused, and every item reports itself disabled, so no row can be
 * selected or clicked.
 */
package com.drarara.android.tv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarara.android.commons.playerui.ArtworkLoader;
import com.drarara.android.tv.Dimens;
import com.drarara.android.tv.Ids;
import com.drarara.android.tv.Layouts;
import com.drarara.messaging.model.SongMsg;

import java.util.ArrayList;

/**
 * An array adapter for showing the "next songs" in a ListView on the TV UI.
 */
public final class NextSongAdapter extends ArrayAdapter<SongMsg> {
    private LayoutInflater inflater;
    private ArtworkLoader imageLoader;
    private int coverSize;

    public NextSongAdapter(Activity ctx, ArtworkLoader imageLoader) {
        super(ctx, Layouts.tv_next_song, new ArrayList<SongMsg>());
        this.inflater = ctx.getLayoutInflater();
        this.imageLoader = imageLoader;
        // The cover dimension is read once and converted to whole pixels, so each getView call
        // reuses the same size.
        this.coverSize = ctx.getResources().getDimensionPixelSize(Dimens.next_song_cover_size);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row already has the layout, so only a null row is inflated; all three views
        // are refilled below, so a reused row never keeps an earlier song's data.
        if (row == null) {
            row = this.inflater.inflate(Layouts.tv_next_song, null);
        }

        SongMsg s = getItem(position);
        ((TextView)row.findViewById(Ids.next_song_title)).setText(s.title);
        ((TextView)row.findViewById(Ids.next_artist_name)).setText(s.artist);
        ImageView v = (ImageView) row.findViewById(Ids.next_song_cover);
        this.imageLoader.load(v, this.coverSize, s.getImageUrl());
        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
