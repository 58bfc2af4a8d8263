// Stand-in for wagu (text tables in plain characters), not served by any registry: a rectangular block of text
// with an optional grid border, placed on a Board.
package wagu;

import java.util.ArrayList;
import java.util.List;

public class Block {

    public static final int BLOCK_LEFT = 1;
    public static final int BLOCK_CENTRE = 2;
    public static final int BLOCK_RIGHT = 3;
    public static final int DATA_TOP_LEFT = 4;
    public static final int DATA_MIDDLE_LEFT = 7;
    public static final int DATA_CENTER = 8;
    public static final int DATA_BOTTOM_LEFT = 10;

    private final Board board;
    private final int width;
    private final int height;
    private final String data;
    private boolean allowGrid = true;
    private int blockAlign = BLOCK_LEFT;
    private int dataAlign = DATA_TOP_LEFT;

    public Block(Board board, int width, int height, String data) {
        this.board = board;
        this.width = width;
        this.height = height;
        this.data = data == null ? "" : data;
    }

    public Block allowGrid(boolean allowGrid) {
        this.allowGrid = allowGrid;
        return this;
    }

    public Block setBlockAlign(int blockAlign) {
        this.blockAlign = blockAlign;
        return this;
    }

    public Block setDataAlign(int dataAlign) {
        this.dataAlign = dataAlign;
        return this;
    }

    /** The lines of this block, each exactly as wide as the board. */
    List<String> render() {
        int inner = allowGrid ? width - 2 : width;
        List<String> text = Board.wrap(data, Math.max(1, inner));
        int rows = Math.max(height, text.size());
        int top;
        if (dataAlign >= DATA_BOTTOM_LEFT) top = rows - text.size();
        else if (dataAlign >= DATA_MIDDLE_LEFT) top = (rows - text.size()) / 2;
        else top = 0;
        int col = (dataAlign - DATA_TOP_LEFT) % 3; // 0 left, 1 middle, 2 right
        List<String> out = new ArrayList<>();
        String border = allowGrid ? "+" + Board.repeat('-', inner) + "+" : null;
        if (border != null) out.add(border);
        for (int r = 0; r < rows; r++) {
            int t = r - top;
            String s = t >= 0 && t < text.size() ? Board.align(text.get(t), inner, col) : Board.repeat(' ', inner);
            out.add(allowGrid ? "|" + s + "|" : s);
        }
        if (border != null) out.add(border);
        List<String> placed = new ArrayList<>();
        int col2 = blockAlign == BLOCK_CENTRE ? 1 : blockAlign == BLOCK_RIGHT ? 2 : 0;
        for (String line : out) placed.add(Board.align(line, Math.max(board.getBoardWidth(), line.length()), col2));
        return placed;
    }
}
