/*
 * Holds a mutable 2D vector used for layout maths. The static methods return a new vector and
 * leave their arguments unchanged, while the same-named instance methods change this vector in
 * place.
 */
package assignment;

/*------------------------------------------------
 * Some code for handling vectors. These can be added, etc.
 */


public class graphVector{
	public double x;
	public double y;
	
	public graphVector(double x, double y) {
	    this.x=x;
	    this.y=y;
	}

	public double length()	{
		return Math.sqrt(Math.pow(x, 2)+Math.pow(y, 2));
	}
    
  	/**
  	 * Scales each component by 1/length, so (3,4) becomes (0.6,0.8); a zero vector gives
  	 * non-finite components.
  	 */
  	public graphVector getUnit()	{
		graphVector unit = new graphVector(0.,0.);
		double v=1./this.length();
		unit.x=this.x*v;
		unit.y=this.y*v;
		return unit;
	}
  	
    /**
     * Swaps the components and negates the new x, so (1,0) gives (0,1) and (0,1) gives (-1,0).
     */
    public graphVector getNormal()	{
		return (new graphVector(-y,x)); // Rotate 90deg.
	}
    
    public static graphVector add (final graphVector a, final graphVector b)	{
		return new graphVector(a.x+b.x,a.y+b.y);
	}
    
    public void add(final graphVector a)	{
		x+=a.x;
		y+=a.y;
	}
    /**
     * Adds the scalar to both components, so (1,2) plus 3 gives (4,5).
     */
    public static graphVector add (final graphVector a, final double b)	{
		return new graphVector(a.x+b,a.y+b);
	}
    
    public static graphVector subtract (final graphVector a, final graphVector b)	{
		return new graphVector(a.x-b.x,a.y-b.y);
	}
    
    public void subtract(final graphVector a)	{
		x-=a.x;
		y-=a.y;
	}
    
    public static graphVector scalarMultiply(final graphVector a, final double scalar)	{
		return new graphVector(a.x*scalar,a.y*scalar);
	}
    
    public void scalarMultiply(final double scalar)	{
		x*=scalar;
		y*=scalar;
	}
    
    
    
    public String toString() {
		return "("+x+","+y+ ")";
		
	}
}
