package com.sensiblemobiles.scrameBall;

import java.io.IOException;
import java.io.InputStream;

public class LevelLoader {
    // a level file from the jar: one line a board row, a digit a cell; 0 where the file has nothing
    public int[][] load(String path, int cols, int rows) {
        int[][] data = new int[rows][cols];
        InputStream in = getClass().getResourceAsStream(path);
        try {
            int row = 0;
            int col = 0;
            int c;
            // Characters other than digits and newlines, such as '\r' or spaces, are skipped and
            // do not move the column.
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    row++;
                    col = 0;
                } else if (c >= '0' && c <= '9') {
                    // Digits past the board's rows or columns are read but dropped, so a larger
                    // file never overflows the array.
                    if (row < rows && col < cols) {
                        data[row][col] = c - '0';
                    }
                    col++;
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
