/* Stand-in for the missing BDD modelling library: a window showing a parse tree. */
package edu.wis.jtlv.env.core;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.CommonTree;

/**
 * A window showing a parse tree.
 */
public class ASTDebugger extends JFrame {
	private static final long serialVersionUID = 1L;

	public ASTDebugger(String title, CommonTree tree) {
		super(title);
		getContentPane().add(new JScrollPane(new JTree(node(tree))));
	}

	private static DefaultMutableTreeNode node(Tree t) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(t == null ? "" : t.toString());
		for (int i = 0; t != null && i < t.getChildCount(); i++)
			n.add(node(t.getChild(i)));
		return n;
	}
}
