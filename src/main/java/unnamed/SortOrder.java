/*
 * Three sort states: none, ordered or unordered.
 */
package unnamed;

public enum SortOrder {
    NONE,
    ORDERED,
    UNORDERED,
}
