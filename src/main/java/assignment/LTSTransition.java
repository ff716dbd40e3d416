/*
 * Represents a labelled edge between two LTSNode objects. Equality and hashing both rely on the
 * two node names and the label, and toString writes the edge as source/label/target, quoting node
 * names where needed.
 */
package assignment;

/**
Class that holds a transition in a LTS
**/

public class LTSTransition {
	protected LTSNode node1;
	protected LTSNode node2;
	protected String name;
	
	public LTSTransition () {
	
	}
	public LTSTransition(LTSNode _node1, LTSNode _node2, String name)
	{
		setName(name);
		setNode1(_node1);
		setNode2(_node2);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String theName) {
		name = theName;
	}
		
	public LTSNode getNode1() {
		return node1;
	}
	public LTSNode getNode2() {
			return node2;
		}
	
	public void setNode1(LTSNode theNode) {
		node1 = theNode;
	}
	public void setNode2(LTSNode theNode) {
		node2 = theNode;
	}
	
	/**
	 * Matches on node names and label rather than on node identity, so two transitions built from
	 * separate but same-named nodes are equal.
	 */
	public boolean equals(LTSTransition ltst) {
		if (ltst.getNode1().getName().equals( node1.getName())&&
			ltst.getNode2().getName().equals (node2.getName())&& 
			ltst.getName().equals(name))
		{
			return true;
		}
		else return false;
	}
	public boolean equals(Object o)
	{
		try {
			LTSTransition ltst = (LTSTransition) o;
			return equals(ltst);	
		}
		catch (Exception e)
		{
			return false;
		}
		
	}
	/**
	 * Hashes the toString text, which is built from the same three names that equals compares.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		String n1,n2;
		if (name=="" && node2 == null)
			return quoteName(node1.toString());
		
		// For example, nodes "a b" and "c" with label "go" give "a b" in quotes followed by /go/c.
		n1=quoteName(node1.toString());
		n2=quoteName(node2.toString());
			
		return n1+"/"+name+"/"+n2;
	}
	
	/**
	 * Adds quotes around a node name if it has any special symbol,
	 * otherwise leaves them out.
	 */
	public static String quoteName(String n) {
		if ((n.contains(" ")) || (n.contains("-")) ||
				(n.contains("|")) || (n.contains("=")))
			return "\""+n+"\"";
		return n;
	}
}
