package com.valtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

/** Every resource aapt built keeps the id the committed R.java gives it. */
public class RIdsMatchAaptTest {

    @Test
    public void everyAaptSymbolHasItsRJavaId() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"));
        int checked = 0;
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (!f[0].equals("int") || f[1].equals("styleable")) {
                continue;
            }
            Class<?> type = Class.forName("com.valtanor.R$" + f[1]);
            int committed = type.getField(f[2]).getInt(null);
            assertEquals(f[1] + "/" + f[2], (int) Long.parseLong(f[3].substring(2), 16), committed);
            checked++;
        }
        assertTrue(checked > 0);
    }
}
