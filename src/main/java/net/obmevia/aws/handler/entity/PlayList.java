package net.obmevia.aws.handler.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks in play order with a current position. With isRandom the order is a shuffle of the
 * tracks (made again each time shuffle is switched on); the current track stays current when the
 * order changes. With isLoop, next after the last track is the first, and previous before the first
 * is the last.
 */
public class PlayList {
    public boolean isLoop = false;
    public boolean isRandom = false;

    private final List<PlayItem> items;
    private List<PlayItem> order;
    private boolean shuffled = false;
    private int current;

    public PlayList(List<PlayItem> items, int current) {
        this.items = items;
        this.order = new ArrayList<PlayItem>(items);
        this.current = current;
    }

    public List<PlayItem> getPlayList() {
        if (shuffled != isRandom) {
            PlayItem now = getItem(current);
            order = new ArrayList<PlayItem>(items);
            if (isRandom) {
                Collections.shuffle(order);
            }
            shuffled = isRandom;
            current = order.indexOf(now);
        }
        return order;
    }

    public PlayItem getPlayItem(int position) {
        getPlayList();
        if (position < 0 || position >= order.size()) {
            return null;
        }
        current = position;
        return order.get(position);
    }

    public PlayItem getCurrentPlayItem() {
        getPlayList();
        return getItem(current);
    }

    public PlayItem getNextPlayItem() {
        getPlayList();
        if (current + 1 < order.size()) {
            return getPlayItem(current + 1);
        }
        return isLoop ? getPlayItem(0) : null;
    }

    public PlayItem getPrevPlayItem() {
        getPlayList();
        if (current > 0) {
            return getPlayItem(current - 1);
        }
        return isLoop ? getPlayItem(order.size() - 1) : null;
    }

    private PlayItem getItem(int position) {
        return (position < 0 || position >= order.size()) ? null : order.get(position);
    }
}
