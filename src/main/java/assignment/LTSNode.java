package assignment;

/**
 * This is a class defined for a node in a graph.
 */
public class LTSNode {
	protected String NodeName; 					// name of the node in the node set.
	
	
	public LTSNode()
	{
	}

	public LTSNode(String name)
	{
		setName(name);
	}
	
	public void setName(String name)
	{
		NodeName=name; 
	}
	public String getName()
	{
		return NodeName; 
	}
	
	
	public String toString() {
		return getName();
		}
	
	
	/**
	 * Two nodes are equal when their names are equal, so a null name throws here.
	 */
	public boolean equals(LTSNode n) {
		if (n.getName().equals(getName())) {
			return true;
			
		}
		
		return false;
	}
	public boolean equals(Object o)
	{
		try {
		LTSNode n = (LTSNode) o;
		return equals(n);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	public String getNodeName(){
		return NodeName;
	}
	
	/**
	 * Hashes the name, matching equals; a node with a null name cannot be hashed.
	 */
	public int hashCode() {
		return getName().hashCode();
	}
	
	

}
