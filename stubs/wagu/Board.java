// Stand-in for wagu (text tables in plain characters), not served by any registry: a board of a first block
// and the tables appended below it, built into one plain-text preview.
package wagu;

import java.util.ArrayList;
import java.util.List;

public class Board {

    private final int boardWidth;
    private Block initialBlock;
    private final List<Table> tables = new ArrayList<>();
    private String preview = "";

    public Board(int boardWidth) {
        this.boardWidth = boardWidth;
    }

    public int getBoardWidth() {
        return boardWidth;
    }

    public Board setInitialBlock(Block initialBlock) {
        this.initialBlock = initialBlock;
        return this;
    }

    /** Appends the table below the board's content (the only placement this stand-in draws). */
    public Board appendTableTo(int appendableBlockIndex, int appendableDirection, Table table) {
        tables.add(table);
        return this;
    }

    public Board invalidate() {
        preview = "";
        return this;
    }

    public Board build() {
        List<String> lines = new ArrayList<>();
        if (initialBlock != null) lines.addAll(initialBlock.render());
        for (Table t : tables) lines.addAll(t.render());
        StringBuilder sb = new StringBuilder();
        for (String line : lines) sb.append(stripEnd(line)).append('\n');
        preview = sb.toString();
        return this;
    }

    public String getPreview() {
        return preview;
    }

    static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    /** Pads s to width: col 0 left, 1 centre, 2 right. */
    static String align(String s, int width, int col) {
        if (s.length() >= width) return s.substring(0, width);
        int space = width - s.length();
        int left = col == 1 ? space / 2 : col == 2 ? space : 0;
        return repeat(' ', left) + s + repeat(' ', space - left);
    }

    /** Splits text into lines no longer than width, at spaces where it can. */
    static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (rest.length() > width) {
                int cut = rest.lastIndexOf(' ', width);
                if (cut <= 0) cut = width;
                out.add(rest.substring(0, cut));
                rest = rest.substring(cut).replaceFirst("^ ", "");
            }
            out.add(rest);
        }
        return out;
    }

    private static String stripEnd(String s) {
        int e = s.length();
        while (e > 0 && s.charAt(e - 1) == ' ') e--;
        return s.substring(0, e);
    }
}
