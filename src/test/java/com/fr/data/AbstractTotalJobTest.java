/*
 * Checks that an AbstractTotalJob gathers the map stored under its property tag on each doJob call
 * and hands all of them to doTotalJob as one table when doFinish runs. The column names come from
 * the first map's keys, in their order. Later maps fill those columns by key, leave missing ones
 * null and drop keys the first map lacked. A call whose Calculator has no map under the tag adds
 * no row.
 */
package com.fr.data;

import com.fr.script.Calculator;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class AbstractTotalJobTest {

    /**
     * Builds an insertion-ordered map from alternating keys and values; the order matters because
     * the first pass fixes the column order. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> pass(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void handsEveryPassOverAsARowAtTheFinish() throws Exception {
        final List<Object> received = new ArrayList<Object>();
        AbstractTotalJob job = new AbstractTotalJob() {
            protected Object propertyTag() {
                return "params";
            }

            protected void doTotalJob(Data dl, Calculator calculator) {
                for (int col = 0; col < dl.getColumnCount(); col++) {
                    received.add(dl.getColumnName(col));
                }
                for (int row = 0; row < dl.getRowCount(); row++) {
                    for (int col = 0; col < dl.getColumnCount(); col++) {
                        received.add(dl.getValueAt(row, col));
                    }
                }
            }
        };
        Calculator calculator = new Calculator();
        calculator.setAttribute("params", pass("name", "a", "amount", 1));
        job.doJob(calculator);
        calculator.setAttribute("params", pass("name", "b"));
        job.doJob(calculator);
        // The keys come in a different order and include "extra", yet the expected row is "c", 3,
        // so values are matched to columns by name.
        calculator.setAttribute("params", pass("amount", 3, "name", "c", "extra", "x"));
        job.doJob(calculator);
        // A fresh Calculator has no "params" attribute, and the expected output holds only three
        // rows, so this call contributes nothing.
        job.doJob(new Calculator());
        job.doFinish(calculator);

        // Worked result: the two names from the first pass, then three rows of two values each:
        // a,1; b,null; c,3.
        assertArrayEquals(new Object[]{"name", "amount", "a", 1, "b", null, "c", 3}, received.toArray());
        assertEquals("total", job.getJobType());
        assertNotSame(job, job.clone());
    }
}
