/*
 * Checks that each of the six VideoInfo comparators orders the same three videos as expected, with
 * title, modified time and size chosen so that every order differs from the others.
 */
package com.evtalor.rsvideoplayer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class VideoInfoTest {

    private static VideoInfo video(String title, long modified, long size) {
        VideoInfo info = new VideoInfo();
        info.setTitle(title);
        info.setPath("/m/" + title);
        info.setDateModified(new Date(modified));
        info.setSize(size);
        return info;
    }

    private static List<String> sorted(List<VideoInfo> list, Comparator<VideoInfo> order) {
        // Sorting a copy keeps the shared input list in its original order for the next
        // comparator.
        List<VideoInfo> copy = new ArrayList<VideoInfo>(list);
        Collections.sort(copy, order);
        List<String> titles = new ArrayList<String>();
        for (VideoInfo info : copy)
            titles.add(info.getTitle());
        return titles;
    }

    @Test
    public void sortOrders() {
        // Titles b, C, a; times 300, 100, 200; sizes 10, 30, 20. Ascending title puts a before C,
        // so case is ignored: plain String order would put "C" first.
        List<VideoInfo> list = Arrays.asList(video("b.mp4", 300, 10), video("C.mp4", 100, 30),
                video("a.mp4", 200, 20));
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "C.mp4"), sorted(list, VideoInfo.vidTitleComparatorAsc));
        assertEquals(Arrays.asList("C.mp4", "b.mp4", "a.mp4"), sorted(list, VideoInfo.vidTitleComparatorDesc));
        assertEquals(Arrays.asList("C.mp4", "a.mp4", "b.mp4"), sorted(list, VideoInfo.vidDateModifiedComparatorAsc));
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "C.mp4"), sorted(list, VideoInfo.vidDateModifiedComparatorDesc));
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "C.mp4"), sorted(list, VideoInfo.vidSizeComparatorAsc));
        assertEquals(Arrays.asList("C.mp4", "a.mp4", "b.mp4"), sorted(list, VideoInfo.vidSizeComparatorDesc));
    }
}
