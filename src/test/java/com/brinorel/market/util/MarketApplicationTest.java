/*
 * Checks that the application object keeps each added activity once and that finishMain and
 * finishLoading finish what it holds. The second test covers a load activity that is already
 * finishing when finishLoading runs.
 */
package com.brinorel.market.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketApplicationTest {

    @Test
    public void theApplicationKeepsTheActivitiesAndFinishesThem() {
        MarketApplication application = (MarketApplication) RuntimeEnvironment.getApplication();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // first is added twice, yet the count below is 2, so a duplicate add is dropped.
        application.addActivity(first);
        application.addActivity(first);
        application.addActivity(second);
        assertEquals(2, application.getActivityNum());

        // second is finished by hand beforehand; finishMain still leaves first finishing and the
        // count at 0.
        second.finish();
        application.finishMain();
        assertTrue(first.isFinishing());
        assertEquals(0, application.getActivityNum());

        Activity loading = Robolectric.buildActivity(Activity.class).setup().get();
        application.setLoadActivity(loading);
        assertSame(loading, application.getLoadActivity());
        application.finishLoading();
        assertTrue(loading.isFinishing());
        assertNull(application.getLoadActivity());
    }

    @Test
    public void aLoadActivityAlreadyFinishingStaysReferenced() {
        MarketApplication application = (MarketApplication) RuntimeEnvironment.getApplication();
        Activity loading = Robolectric.buildActivity(Activity.class).setup().get();
        // Because loading is already finishing when finishLoading runs, the reference is kept,
        // unlike the null seen in the first test.
        loading.finish();
        application.setLoadActivity(loading);
        application.finishLoading();
        assertSame(loading, application.getLoadActivity());
    }
}
