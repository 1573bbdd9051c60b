/*
 * Robolectric test of the notifications screen. It covers opening the screen from a notification
 * extra, the bell and the drawer; paging ten at a time; swipe-to-delete; and delete all. The
 * expected order is the server's notifications for owner 1, sorted newest first. Each removal is
 * checked both in the adapter's data and on the server.
 */
package com.telvodex

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.TextView
import com.telvodex.activities.NotificationActivity
import com.telvodex.adapter.NotificationAdapter
import com.telvodex.model.Notifications
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun listSwipeDeleteAndDeleteAll() {
        TestSteps.signIn()
        // Starting home with a notification_data extra of type 0 makes it launch
        // NotificationActivity at once. That intent is kept to build the screen below.
        val home = TestSteps.home { putExtra("notification_data", Notifications().apply { notificationType = 0 }) }.get()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, started.component!!.className)
        // The bell opens the screen directly. The menu path also needs the drawer's notifications
        // row tapped.
        for (opener in listOf(R.id.ivNotification, R.id.ivMenu)) {
            home.findViewById<View>(opener).performClick()
            if (opener == R.id.ivMenu) ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlNotifications).performClick()
            assertEquals(NotificationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        }

        val run = Robolectric.buildActivity(NotificationActivity::class.java, started).setup()
        val screen = run.get()
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        val mine = server.notifications.filter { it.ownerId == 1 }.sortedByDescending { it.createdAt }
        assertTrue(AppHost.await { recycler.childCount > 0 })
        assertEquals(10, recycler.adapter!!.itemCount)
        // A far scroll must load more until the count equals all of owner 1's notifications.
        recycler.scrollBy(0, 10000)
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == mine.size })
        // left and shown again after load-more: page 1 again, each notification once
        run.pause().resume()
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == 10 })
        assertEquals(mine.take(10).map { it.id }, (recycler.adapter as NotificationAdapter).getData().map { it.id })
        (screen as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A short scroll after refresh must leave the count at ten. Only the far scroll after it
        // loads the rest.
        recycler.scrollBy(0, 300)
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == 10 })
        recycler.scrollBy(0, 10000)
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == mine.size })
        recycler.scrollToPosition(0)
        assertTrue(AppHost.await { recycler.findViewHolderForAdapterPosition(0) != null })
        val first = recycler.findViewHolderForAdapterPosition(0)!!
        assertEquals(mine[0].enMessage, first.itemView.findViewById<TextView>(R.id.tvNotificationDesc).text)

        // The swipe helper is expected as the first item decoration. Its private mCallback is read
        // by reflection so onSwiped can be called without a gesture.
        val helper = recycler.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Two left swipes must remove the two newest notifications, mine[0] and mine[1], from both
        // the adapter and the server.
        callback.onSwiped(first, ItemTouchHelper.LEFT)
        callback.onSwiped(recycler.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == mine.size - 2 })
        assertEquals(mine.drop(2).map { it.id }, (recycler.adapter as NotificationAdapter).getData().map { it.id })
        assertEquals(mine.size - 2, server.notifications.count { it.ownerId == 1 })
        assertTrue(server.notifications.none { it.id == mine[0].id || it.id == mine[1].id })
        // Each swipe removal must show this message somewhere in the screen's texts.
        assertTrue(AppHost.texts(screen).contains("Item was removed from the list."))

        screen.findViewById<View>(R.id.tvClearAll).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(screen.getString(R.string.do_you_want_delete_all_notifications), shadowOf(confirm).message)
        // Confirming must clear owner 1's notifications on the server, empty the adapter and
        // finish the screen. It must also show a toast with the delete_all_notifications text.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.await { screen.isFinishing })
        assertEquals(0, server.notifications.count { it.ownerId == 1 })
        assertEquals(0, recycler.adapter!!.itemCount)
        assertEquals(screen.getString(R.string.delete_all_notifications), AppHost.texts(ShadowToast.getLatestToast().view!!).first())
    }
}
