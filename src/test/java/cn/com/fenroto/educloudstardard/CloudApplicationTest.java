package cn.com.fenroto.educloudstardard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.cloud.util.activity.ActivityStack;

@RunWith(RobolectricTestRunner.class)
public class CloudApplicationTest {

    @Test
    public void theApplicationTracksLiveActivities() {
        assertSame(RuntimeEnvironment.getApplication(), CloudApplication.getAppContext());
        int before = ActivityStack.getInstance().size();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        assertSame(controller.get(), ActivityStack.getInstance().getTopActivity());
        controller.destroy();
        assertEquals(before, ActivityStack.getInstance().size());
    }
}
