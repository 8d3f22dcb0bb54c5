/*
 * Checks the Playlist model, AudioItem and PlaylistInfo under Robolectric, which supplies a
 * working android.os.Parcel on the JVM. One test builds a three-track list through PlaylistBuilder
 * and walks its index checks, lookups and moves under each repeat mode. Another sends items
 * through a Parcel and back, and the last pins TimeFormat output for the minute and hour forms.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Writes p into a fresh Parcel and rewinds the read position to 0 before rebuilding through
     * creator; without the rewind createFromParcel would start reading at the end of the written
     * data.
     */
    private static Object roundTrip(Parcelable p, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void indexRulesAndMovesFollowTheRepeatMode() {
        // The four arrays run in parallel as paths, titles, descriptions and source kinds, so
        // track 1 is path b, title B, kind file.
        Playlist list = new PlaylistBuilder("f/list", "list").addTracks(new String[] {"a", "b", "c"},
                new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"asset", "file", "URI"}).build();
        assertEquals(3, list.size());
        assertFalse(list.isValidIndex(-1) || list.isValidIndex(3));
        assertNull(list.getItem(3));
        assertEquals("b", list.getPath(1));
        assertTrue(list.getItem(0).isAsset() && list.getItem(1).isLocalFile() && list.getItem(2).isRemote());
        // The rebuilt copy is a different object, so indexOf(AudioItem) gives -1 while indexOf by
        // path still finds position 2.
        AudioItem rebuilt = new AudioItemBuilder(list.getItem(2)).build();
        assertEquals(-1, list.indexOf(rebuilt));
        assertEquals(2, list.indexOf(rebuilt.getPath()));
        assertFalse(list.isCurrentIndex(-1));
        list.setCurrentIndex(2);
        // Index 7 is out of range for three tracks and leaves the current index at 2, as the next
        // assertion shows.
        list.setCurrentIndex(7);
        assertTrue(list.isCurrentIndex(2));

        // With repeat off, a manual move past the last track fails and stays on 2; under
        // ALL_TRACKS a completed track wraps from 2 to 0 and moving back wraps from 0 to 2.
        assertFalse(list.moveToNext(AdvanceReason.MANUAL));
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.moveToPrevious());
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats only a completed track, so the index stays 2, while a manual next
        // still advances and wraps to 0.
        assertTrue(list.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentIndex());
        list.moveToNext(AdvanceReason.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.OFF);
        // At index 0 with repeat off there is no previous track, so the move fails and the current
        // item stays the first one.
        assertFalse(list.moveToPrevious());
        assertEquals(list.getItem(0), list.getCurrentItem());
    }

    @Test
    public void audioItemAndPlaylistInfoSurviveAParcel() {
        AudioItemBuilder b = new AudioItemBuilder();
        b.title = "T";
        b.artist = "Ar";
        b.album = "Al";
        // A STREAM source makes the rebuilt item's track type report a live stream.
        b.sourceType = SourceType.STREAM;
        b.source = "https://example.com/live";
        b.imageUri = "img";
        b.description = "D";
        b.position = 4;
        AudioItem item = b.build();
        AudioItem copy = (AudioItem) roundTrip(item, AudioItem.CREATOR);
        assertTrue(item.isSameItem(copy) && copy.getTrackType().isLiveStream());
        // All copied fields are joined into one string so a single assertion shows which one
        // differs.
        assertEquals("T|Ar|Al|img|D|4", copy.getTitle() + "|" + copy.getArtist() + "|" + copy.getAlbum() + "|"
                + copy.imageUri + "|" + copy.getDescription() + "|" + copy.position);
        PlaylistInfo info = (PlaylistInfo) roundTrip(new PlaylistInfo("N", "Desc"), PlaylistInfo.CREATOR);
        assertEquals("N Desc", info.name + " " + info.description);
    }

    @Test
    public void timesShowAsMinutesOrHours() {
        // Negative times show as 0:00, 65999 ms drops the partial second and shows 1:05, and
        // 3661000 ms is 1 h 1 min 1 s, which switches to the hour form.
        assertEquals("0:00", TimeFormat.format(-5));
        assertEquals("1:05", TimeFormat.format(65999));
        assertEquals("1:01:01", TimeFormat.format(3661000));
    }
}
