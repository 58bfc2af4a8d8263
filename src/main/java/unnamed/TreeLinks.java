/*
 * A TreeBase variant with swapped child links: getLeft returns a node's right child and getRight
 * its left. Code that reads children through these accessors therefore sees the tree mirrored.
 */
package unnamed;

public class TreeLinks<K, V> extends TreeBase<K, V> {
    public TreeLinks(final TreeNode<K, V> parent, final TreeNode<K, V> child) {
        super(parent, child);
    }

    @Override
    TreeNode<K, V> getLeft(final TreeNode<K, V> node) {
        return node.right;
    }

    @Override
    TreeNode<K, V> getRight(final TreeNode<K, V> node) {
        return node.left;
    }
}
