package com.solretec.luckdraw.scratch;

import static com.solretec.luckdraw.TestSupport.*;
import android.app.Activity;
import android.content.Intent;
import android.widget.*;
import android.view.*;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.activity.*;
import com.solretec.luckdraw.utils.AppCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchH7Test {
    @Test
    public void explore() throws Exception {
        TestSupport.server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        TabHostActivity tabs = follow(new Intent(app, TabHostActivity.class));
        Activity home = tabs.getLocalActivityManager().getCurrentActivity();
        System.out.println("current " + home);
        for (int i = 0; i < 30; i++) { idleFor(20); Thread.sleep(30); }
        Gallery flow = (Gallery) home.findViewById(R.id.flow);
        System.out.println("flow " + flow + " w=" + (flow == null ? -1 : flow.getWidth()) + " children=" + (flow == null ? -1 : flow.getChildCount()) + " adapter=" + (flow == null ? null : flow.getAdapter()));
        LinearLayout oval = (LinearLayout) home.findViewById(R.id.ovalLayout);
        System.out.println("dots " + (oval == null ? -1 : oval.getChildCount()));
        System.out.println("impr " + java.util.Arrays.toString(AppCache.getSaveAdImpressionInfoCache(app)));
        ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        System.out.println("list count " + lv.getCount() + " children " + lv.getChildCount() + " h=" + lv.getHeight());
        System.out.println("TEXTS\n" + texts(tabs));
        for (int i = 0; i < flow.getChildCount(); i++) System.out.println(" child " + flow.getChildAt(i) + " " + flow.getChildAt(i).getLeft()+"-"+flow.getChildAt(i).getRight());
        System.out.println("layoutReq " + flow.isLayoutRequested() + " first " + flow.getFirstVisiblePosition());
        flow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        for (int i = 0; i < 30; i++) { idleFor(100); }
        System.out.println("after key sel " + flow.getSelectedItemPosition() + " children " + flow.getChildCount());
        idleFor(3000);
        System.out.println("sel " + flow.getSelectedItemPosition() + " impr " + java.util.Arrays.toString(AppCache.getSaveAdImpressionInfoCache(app)));
        idleFor(3000);
        System.out.println("sel " + flow.getSelectedItemPosition() + " impr " + java.util.Arrays.toString(AppCache.getSaveAdImpressionInfoCache(app)));
    }
}
