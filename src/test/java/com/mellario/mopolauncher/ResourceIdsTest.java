package com.mellario.mopolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The ids that aapt gives each built APK are the ones the committed R classes hold. */
public class ResourceIdsTest {

    private static void check(String rTxt, String rClass, boolean copy) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(rTxt));
        assertTrue(rTxt, lines.size() > 0);
        for (String line : lines) {
            String[] f = line.split(" ");
            if (!f[0].equals("int")) {
                continue;
            }
            java.lang.reflect.Field field;
            try {
                field = Class.forName(rClass + "$" + f[1]).getField(f[2]);
            } catch (NoSuchFieldException | ClassNotFoundException e) {
                // the theme manager's R is a copy of the app's that holds only what it uses
                assertTrue(line, copy);
                continue;
            }
            assertEquals(line, Integer.decode(f[3]).intValue(), field.getInt(null));
        }
    }

    @Test
    public void aaptIdsMatchTheCommittedRClasses() throws Exception {
        check("target/android/R/app/R.txt", "com.mellario.mopolauncher.R", false);
        check("target/android/R/app/R.txt", "com.mellario.theme3d.R", true);
        check("target/android/R/style/R.txt", "com.mellario.launcher3d.pbc.style.miui.R", false);
        check("target/android/R/theme/R.txt", "com.mellario.theme3d.summerrainbow.R", false);
    }
}
