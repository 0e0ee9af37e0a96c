package unnamed;

// the board's cells: 0 is empty, else the kind of the tile on it
public class Grid {
    private int[][] cells;

    public Grid(int cols, int rows) {
        // Indexed [row][col], while the accessors take the column first.
        this.cells = new int[rows][cols];
    }

    public int getCell(int col, int row) {
        return this.cells[row][col];
    }

    public void setCell(int col, int row, int value) {
        this.cells[row][col] = value;
    }
}
