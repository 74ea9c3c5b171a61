package com.common.app.ui.live.broadcast;

import com.common.app.network.response.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Room list state handed from the room list to the live screen.
 */
public class RoomListCache {

    /**
     * Static shared state. RoomListFragment rewrites it on every item click, and
     * UserLookLiveActivity reads it in onCreate.
     */
    public static List<Room> rooms = new ArrayList<>();

    public static int page;

    public static int pageCount;

    public static boolean hasMore;

    public static int selectedPosition;

    public static void clearRooms() {
        if (rooms != null) {
            rooms.clear();
        }
    }

    static List<Room> getRooms() {
        return rooms;
    }

}
