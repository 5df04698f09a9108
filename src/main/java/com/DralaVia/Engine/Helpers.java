package com.DralaVia.Engine;

import com.DralaVia.Main;

public class Helpers {
    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds the result: 5 dp at density 1.5 gives 8 px.
        return (int) (dp * Main.Density + 0.5);
    }
}
