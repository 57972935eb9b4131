/*
 * Binds four episodes over two seasons to the content adapter inside a RecyclerView and checks
 * that the action key reports video indexes, not row indexes. The adapter inserts a header row
 * before season 2, so from that season on the row index is one more than the video index. The
 * anonymous presenter records each acted item and position. Items are selected through the
 * adapter's view by video index, first with setListItems and then with selectItem, and an action
 * follows each one.
 */
package org.garrivel.android.tvlab.vod.guide.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two seasons of two episodes: the rows are e1, e2, "Season 2", e3, e4. Rows and video indexes
 * differ from the second season on.
 */
@RunWith(RobolectricTestRunner.class)
public class VodItemContentSeasonsTest {

    @Test
    public void rowsOfTheSecondSeasonMapToTheirVideos() {
        Context context = RuntimeEnvironment.getApplication();
        TextView caption = new TextView(context);
        // The caption TextView is the one whose text is checked against the season names.
        VodItemContentAdapter adapter = new VodItemContentAdapter(context, true, caption, new View(context));
        RecyclerView list = new RecyclerView(context);
        // A layout manager is set before the adapter is attached.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        List<VodItemContentListItem> videos = new ArrayList<>();
        // i = 0..3 gives seasons 1, 1, 2, 2 and titles Episode 1, 2, 1, 2.
        for (int i = 0; i < 4; i++) {
            VodItemContentListItem video = new VodItemContentListItem("v" + i, null, 60000L, "Episode " + (i % 2 + 1));
            video.setSeason(1 + i / 2);
            videos.add(video);
        }
        List<Integer> actions = new ArrayList<>();
        List<VodItemContentGenericItem> acted = new ArrayList<>();
        // Only actions are recorded; selection, exit and lifecycle calls do nothing.
        adapter.getMvpView().setPresenter(new VodItemContentContract.Presenter() {
            @Override public void notifyOnItemSelected(VodItemContentGenericItem item, int position) {}
            @Override public void notifyOnItemAction(VodItemContentGenericItem item, int position) { acted.add(item); actions.add(position); }
            @Override public boolean handleExitDpadKey() { return false; }
            @Override public void stop() {}
            @Override public void start() {}
        });

        // the presenter asks for video 2, the first episode of season 2 (row 3)
        adapter.getMvpView().setListItems(videos, 2);
        // Four videos plus one season header make five rows.
        assertEquals(5, adapter.getItemCount());
        assertEquals("Season 1", caption.getText().toString());
        adapter.handleActionDpadKey();
        assertSame(videos.get(2), acted.get(0));
        // The action reports video index 2, not row 3.
        assertEquals(Integer.valueOf(2), actions.get(0));

        // playback started video 3 (row 4)
        adapter.getMvpView().selectItem(3);
        adapter.handleActionDpadKey();
        assertSame(videos.get(3), acted.get(1));
        // The header row is again excluded from the position, so video 3 is reported as 3.
        assertEquals(Integer.valueOf(3), actions.get(1));
    }
}
