package com.DralaVia.Engine;

import com.DralaVia.Main;

public class Helpers {
    public static int toDp(int px) {
        // Adding 0.5 before truncating rounds the result: px 5 at DPI 1.5 gives 8.
        return (int) (px * Main.DPI + 0.5);
    }
}
