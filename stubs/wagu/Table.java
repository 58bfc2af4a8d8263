// Stand-in for wagu (text tables in plain characters), not served by any registry: a grid of a header row and
// data rows with fixed column widths; a cell too long for its column wraps onto more lines.
package wagu;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private final Board board;
    private final int tableWidth;
    private final List<String> headers;
    private final List<List<String>> rows;
    private final List<Integer> colWidths;

    public Table(Board board, int tableWidth, List<String> headersList, List<List<String>> rowsList,
                 List<Integer> colWidthsList) {
        this.board = board;
        this.tableWidth = tableWidth;
        this.headers = headersList;
        this.rows = rowsList;
        this.colWidths = colWidthsList;
    }

    List<String> render() {
        StringBuilder sep = new StringBuilder("+");
        for (int w : colWidths) sep.append(Board.repeat('-', w)).append('+');
        List<String> out = new ArrayList<>();
        out.add(sep.toString());
        renderRow(headers, out);
        out.add(sep.toString());
        for (List<String> row : rows) {
            renderRow(row, out);
            out.add(sep.toString());
        }
        List<String> padded = new ArrayList<>();
        int width = Math.max(tableWidth, board.getBoardWidth());
        for (String line : out) padded.add(Board.align(line, Math.max(width, line.length()), 0));
        return padded;
    }

    private void renderRow(List<String> cells, List<String> out) {
        List<List<String>> wrapped = new ArrayList<>();
        int lines = 1;
        for (int c = 0; c < colWidths.size(); c++) {
            String cell = c < cells.size() && cells.get(c) != null ? cells.get(c) : "";
            List<String> w = Board.wrap(cell, Math.max(1, colWidths.get(c)));
            wrapped.add(w);
            lines = Math.max(lines, w.size());
        }
        for (int l = 0; l < lines; l++) {
            StringBuilder sb = new StringBuilder("|");
            for (int c = 0; c < colWidths.size(); c++) {
                List<String> w = wrapped.get(c);
                sb.append(Board.align(l < w.size() ? w.get(l) : "", colWidths.get(c), 0)).append('|');
            }
            out.add(sb.toString());
        }
    }
}
