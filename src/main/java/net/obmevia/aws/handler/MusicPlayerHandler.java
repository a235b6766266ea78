package net.obmevia.aws.handler;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.handler.entity.PlayItem;
import net.obmevia.aws.handler.entity.PlayList;

/**
 * Builds the play list of the music player from the parallel name and URL lists it is started
 * with.
 */
public class MusicPlayerHandler {

    public static PlayList compose(String folder, ArrayList<String> disps, ArrayList<String> urls, int position) {
        List<PlayItem> items = new ArrayList<PlayItem>();
        if (disps != null && urls != null) {
            for (int i = 0; i < disps.size() && i < urls.size(); i++) {
                items.add(new PlayItem(disps.get(i), urls.get(i)));
            }
        }
        return new PlayList(items, position);
    }
}
