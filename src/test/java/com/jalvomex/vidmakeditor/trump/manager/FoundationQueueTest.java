/*
 * Checks two foundation pieces: the undo and redo stacks of ActionManager with a mark point, and
 * the concurrency bound and cancellation of VLWorkQueue. The first test drives one manager through
 * adds, a mark, two undos, a redo and a pop to the mark, and asserts which action each call
 * returns. The second enqueues six blocking items on a queue bounded at two and holds them behind
 * a latch. It cancels one item that is still waiting, then releases the rest and counts how many
 * completed and how many ran at once.
 */
package com.jalvomex.vidmakeditor.trump.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionManager;
import com.jalvomex.vidmakeditor.trump.utils.workqueue.VLWorkQueue;
import com.syletia.vimoutil.time.CMTime;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FoundationQueueTest {
    @Test
    public void undoAndRedoFollowStackOrder() {
        ActionManager manager = new ActionManager();
        ActionBase a1 = new ActionBase(CMTime.kCMTimeZero());
        ActionBase a2 = new ActionBase(CMTime.kCMTimeZero());
        ActionBase a3 = new ActionBase(CMTime.kCMTimeZero());
        manager.addAction(a1);
        // The mark sits between a1 and a2, so popToLastMarkPoint later drops everything added
        // after it.
        manager.pushMark();
        manager.addAction(a2);
        manager.addAction(a3);

        // Undo returns the most recent action first, and the undone a3 and a2 move to the redo
        // side.
        assertSame(a3, manager.undoAction());
        assertSame(a2, manager.undoAction());
        // Redo gives back the last undone action, a2, and a3 can still be redone.
        assertSame(a2, manager.redoAction());
        assertTrue(manager.canRedo());

        // Popping to the mark takes a2 off the undo side and clears a3 from the redo side, so only
        // a1 remains to undo.
        manager.popToLastMarkPoint();
        assertFalse(manager.canRedo());
        assertSame(a1, manager.undoAction());
        // With the undo side empty, undo returns null rather than throwing.
        assertNull(manager.undoAction());
    }

    @Test
    public void workQueueRunsAtMostItsBoundAtOnce() throws Exception {
        // gate holds every running item until it opens. twoStarted trips once two items have
        // begun. done needs one callback per item, either complete or cancel.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch twoStarted = new CountDownLatch(2);
        CountDownLatch done = new CountDownLatch(6);
        // running counts the items currently inside doInBackground, and maxRunning keeps the
        // highest value it reached.
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        List<String> completed = new CopyOnWriteArrayList<>();
        List<String> canceled = new CopyOnWriteArrayList<>();

        // A bound of two means at most two items run doInBackground at the same time.
        VLWorkQueue queue = new VLWorkQueue(2);
        for (int i = 0; i < 6; i++) {
            String id = String.valueOf(i);
            queue.enqueue(new VLWorkQueue.VLWorkItem() {
                @Override
                public String getUniqueID() {
                    return id;
                }

                @Override
                public int doInBackground() {
                    // accumulateAndGet with Math::max keeps the peak correct even when worker
                    // threads race on the update.
                    maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                    twoStarted.countDown();
                    try {
                        // The five-second timeout keeps the test from hanging forever. An
                        // interrupt is swallowed, so the item still decrements and returns.
                        gate.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    running.decrementAndGet();
                    return 1;
                }
            }, new VLWorkQueue.VLWorkListener() {
                @Override
                public void onComplete(VLWorkQueue q, VLWorkQueue.VLWorkItem item, int result) {
                    completed.add(item.getUniqueID());
                    done.countDown();
                }

                @Override
                public void onCancel(VLWorkQueue q, VLWorkQueue.VLWorkItem item) {
                    canceled.add(item.getUniqueID());
                    done.countDown();
                }
            });
        }

        assertTrue(twoStarted.await(5, TimeUnit.SECONDS));
        // The pause gives a third item time to start if more than two could run, so the count of
        // two below carries weight.
        Thread.sleep(100);
        assertEquals(2, running.get());
        // Item 4 is still waiting, so onCancel fires at once, before the gate opens, as the next
        // assertion requires.
        queue.cancel("4");
        assertEquals(Collections.singletonList("4"), canceled);

        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // All six items counted down done, five through onComplete and the cancelled one through
        // onCancel, and the peak stayed at two.
        assertEquals(2, maxRunning.get());
        assertEquals(5, completed.size());
    }
}
