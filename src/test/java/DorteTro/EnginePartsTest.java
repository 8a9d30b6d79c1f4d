/*
 * Checks that RepeatingTimer advances the shared Heartbeat counter only while scheduled and cannot
 * be rescheduled once stopped. Also checks that ForwardingTableBuilder passes column and cell
 * events to a TableListener while still filling its row, column and index buffers, even when the
 * listener argument is some other object.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class EnginePartsTest {

    @Test
    void timerTicksUntilStopped() throws Exception {
        RepeatingTimer timer = new RepeatingTimer();
        // Heartbeat is a global count, so the test compares it before and after rather than
        // expecting zero.
        long before = Heartbeat.count();
        timer.scheduleRepeating(0, 5);
        Thread.sleep(200);
        timer.stopTimer();
        // The pause lets a tick already in progress finish before the count is read; after that
        // the count must stay frozen.
        Thread.sleep(50);
        long stopped = Heartbeat.count();
        assertTrue(stopped - before >= 3, "ticks while scheduled");
        Thread.sleep(100);
        assertEquals(stopped, Heartbeat.count());
        assertThrows(IllegalStateException.class, () -> timer.scheduleRepeating(0, 5));
    }

    @Test
    void builderForwardsEventsAndFillsBuffers() {
        List<String> events = new ArrayList<>();
        TableListener listener = new TableListener() {
            public void onCellState(int rowNo, int colNo, boolean[] obsolete) {
                events.add("cell " + rowNo + "," + colNo);
            }

            public void onColumn(int column, String name, String target, long size, String data, String nullData, String identityData) {
                events.add("column " + column + " " + name + " " + size);
            }
        };
        ForwardingTableBuilder builder = new ForwardingTableBuilder(null, listener);
        assertNotNull(builder.addRow());
        builder.addColumn("Id", "t", 4, null, null, null);
        builder.addColumn("Name", "t", 255, null, null, null);
        assertTrue(builder.addIndex() instanceof IndexNode);
        builder.setCellState(0, 1, new boolean[]{true});
        assertEquals(List.of("column 0 Id 4", "column 1 Name 255", "cell 0,1"), events);
        assertEquals(1, builder.getRowBuffer().size());
        assertTrue(builder.getColumnBuffer().get(1) instanceof ColumnNode);
        assertEquals(1, builder.getIndexBuffer().size());

        // A plain String in the listener slot receives nothing, yet columns are still buffered and
        // the event list stays at three.
        ForwardingTableBuilder silent = new ForwardingTableBuilder(null, "not a listener");
        silent.addColumn("Id", "t", 4, null, null, null);
        silent.setCellState(0, 0, null);
        assertEquals(1, silent.getColumnBuffer().size());
        assertEquals(3, events.size());
    }
}
