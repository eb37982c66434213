/*
 * Tests the load-more footer. The controller turns its two flags into a state value, and it is
 * registered in the context as its ValueProvider. The binder, handed that context, shows the
 * footer's animation view only while attached in state 2. setUp builds a fresh controller,
 * context, binder and holder for every test.
 */
package com.evsaria.android.uikit.ids;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evsaria.android.uikit.R;
import com.evsaria.android.uikit.loadmore.state.ValueProvider;
import com.evsaria.superb.dockerbase.context.ControllerContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {
    private Application app;
    private LoadMoreController controller;
    private ControllerContext context;
    private LoadMoreBinder binder;
    private LoadMoreBinder.LoadMoreViewHolder holder;
    private View lottie;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = new LoadMoreController(new RecyclerView(app));
        context = new ControllerContext(app, null);
        // Registered before any binder call, since each binder call in the tests is handed this
        // context.
        context.registerController(ValueProvider.class, controller);
        binder = new LoadMoreBinder();
        holder = binder.createViewHolder(LayoutInflater.from(app), new FrameLayout(app));
        lottie = holder.itemView.findViewById(R.id.load_more_lottie_view);
    }

    @Test
    public void hiddenFooterReportsZeroEvenWithNoMore() {
        // With the first flag false the value is 0, whatever the second flag is. true,false gives
        // 1 and true,true gives 2.
        controller.updateState(false, true);
        assertEquals(0, controller.getValue());
        controller.updateState(true, false);
        assertEquals(1, controller.getValue());
        controller.updateState(true, true);
        assertEquals(2, controller.getValue());
    }

    @Test
    public void footerAnimatesWhileAttachedOnlyWhenTheStateIsTwo() {
        controller.updateState(true, false);
        binder.onViewAttached(context, holder);
        // In state 1, attaching leaves the animation view invisible.
        assertEquals(View.INVISIBLE, lottie.getVisibility());

        controller.updateState(true, true);
        binder.onViewAttached(context, holder);
        assertEquals(View.VISIBLE, lottie.getVisibility());

        binder.onViewDetached(context, holder);
        // Detaching hides it again even while the state is still 2.
        assertEquals(View.INVISIBLE, lottie.getVisibility());
    }

    @Test
    public void footerBoundToInvisibleDataNeverShows() {
        LoadMoreCellFactory.LoadMoreCellData data = new LoadMoreCellFactory.LoadMoreCellData();
        data.setVisible(false);
        // Binding data marked not visible keeps the footer hidden, even when state 2 and attaching
        // would otherwise show it.
        binder.bindView(context, holder, new LoadMoreCellFactory().map(data));
        controller.updateState(true, true);
        binder.onViewAttached(context, holder);
        assertEquals(View.INVISIBLE, lottie.getVisibility());
    }
}
