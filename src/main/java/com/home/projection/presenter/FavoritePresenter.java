/*
 * Toggles a channel in and out of the saved favourites held by the shared ChannelManager. Each
 * toggle re-reads the saved list and looks for a match by channel name. It then updates, in this
 * order, the view, the entity's favourite flag, the in-memory list and the repository.
 */
package com.home.projection.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.home.projection.entity.ChannelEntity;
import com.home.projection.manager.ChannelManager;
import com.home.projection.view.overlay.ViewHost;

import java.util.List;

/**
 * 频道收藏presenter
 */
public class FavoritePresenter {
    private ViewHost view;
    private ChannelManager repository;
    private Context context;
    private Handler handler;
    private List<ChannelEntity> favorites;


    public FavoritePresenter(ViewHost view) {
        this.view = view;
        context = view.getContext();
        repository = ChannelManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the favorites field, so it must run after toggleFavorite has loaded it. A favourite
     * with an empty or null name never matches; for example, saved names ["A", ""] and an entity
     * named "B" give false.
     */
    private boolean containsChannel(ChannelEntity entity) {
        for (ChannelEntity favorite : favorites) {
            if (!TextUtils.isEmpty(favorite.getChannelName()) && favorite.getChannelName().equals(entity.getChannelName())) {
                return true;
            }
        }
        return false;
    }

    public void toggleFavorite(ChannelEntity entity) {
        favorites = repository.getSavedChannels();
        // With no saved list, nothing changes and the view gets no callback.
        if (favorites == null) {
            return;
        }
        if (containsChannel(entity)) {
            view.showNotFavorite();
            entity.setFavorite(false);
            favorites.remove(entity);
            repository.removeChannel(entity);
        } else {
            view.showFavorite();
            entity.setFavorite(true);
            // Index 0 puts the newest favourite first in the list.
            favorites.add(0, entity);
            repository.addChannel(entity);
        }
    }

}
