/*
 * Lays out and edits a labelled transition system as a force-directed graph on a Swing panel.
 * setup builds one graphNode per LTS node, joins nodes that share a transition with springs and
 * ties every node to a hidden anchor that never moves. renderLTS then runs iterate on a timer,
 * adding pairwise repulsion and spring pull to each velocity until the summed squared speed drops
 * below 50. paintComponent redraws transitions, nodes and an optional message box from the same
 * node list. Mouse presses are dispatched on currentTool to select, drag, add or remove nodes and
 * transitions, which write straight into theLTS, and flushChanges then records nodes without
 * transitions as transitions whose second node is null.
 */
package assignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import logging.ILogger;

public class ForceLTSView extends JPanel implements MouseListener, MouseMotionListener {


    /**
     * Simulation state for one drawn node: position is the top-left corner of its bounding box, so
     * its centre lies node_radius further right and down. Every place that links nodes adds the
     * link in both directions, so each spring appears in both nodes' springs lists.
     */
    protected class graphNode {
        public graphVector velocity = new graphVector(0, 0);
        public graphVector position = new graphVector(0, 0);

        public boolean selected;

        public boolean isStartNode;

        public LTSNode theNode;

        public ArrayList<graphNode> springs = new ArrayList<graphNode>();

        /**
         * Set only on the anchor here; drawNode and drawSpring skip such nodes.
         */
        public boolean noDraw;

        public graphNode() {
            this.noDraw = false;
            this.selected = false; 
        }

        public graphNode(LTSNode n) {
            this.theNode = n;
            this.noDraw = false;
            this.selected = false;
        }

        /**
         * Needs a laid-out panel: with a width or height of zero, Random.nextInt throws
         * IllegalArgumentException.
         */
        public void randomizePosition() {
            position.x = rand.nextInt(getWidth()); 
            position.y = rand.nextInt(getHeight()); 
        }
    }

    protected LTS theLTS;

    /**
     * mousePressed maps 1 to select, 2 to set the start node, 3 to add a node, 4 to add a
     * transition, 5 to remove a node, 6 to remove a transition and 7 to drag; any other value does
     * nothing on a press.
     */
    protected int currentTool;

    protected Random rand;

    /**
     * Nodes moved by iterate and hit-tested by getNodeUnderPoint; the anchor is never added here,
     * so it keeps its position and only pulls on the others through their springs.
     */
    ArrayList<graphNode> theNodes;

    /**
     * Keyed by the node's string form, so two LTS nodes with equal toString share one graphNode.
     */
    HashMap<String,graphNode> nodeMap = new HashMap<String,graphNode>(); //lookup graphNode by LTSNode.toString()

    graphNode anchorNode;

    /**
     * moveMutex keeps a timer step and a drag from changing positions at the same time; flushMutex
     * lets only one flushChanges run at once.
     */
    Semaphore moveMutex = new Semaphore(1);
    Semaphore flushMutex = new Semaphore(1);

    /**
     * Repulsion is repelconst*200/d², springs pull with springconst times the offset, and each
     * step scales the velocity by damping after adding force*timestep.
     */
    protected double repelconst = 8000.0;

    protected double springconst = 1.5;

    protected double timestep = 0.2;

    protected double damping = 0.45;

    Timer timer;

    /**
     * Delay in milliseconds between timer-driven simulation steps.
     */
    protected int timerSpeed = 25;

    /**
     * Sum of squared node speeds from the last iterate; shown in the top-left corner and compared
     * with 50 to stop the simulation.
     */
    protected double total_kinetic_energy = 0;

    protected boolean showColors = false;

    /**
     * nodeColors maps each LTS node to a colour number from LTS.colorLTS and colorMap maps those
     * numbers to drawn colours; both are null until showColors fills them and are reset by
     * updateColors.
     */
    HashMap<LTSNode,Integer> nodeColors = null;
    HashMap<Integer,Color> colorMap = null; 
    int uniqueColors = 0;

    boolean showMessage = false;
    String messageTitle = "";
    String messageText = "";

    /**
     * Half the drawn node size in pixels, and also the offset from a node's top-left position to
     * its centre.
     */
    static int node_radius = 8;

    /**
     * Node held by the select and drag tools; iterate leaves its position alone, so a dragged node
     * stays under the mouse.
     */
    graphNode selectedNode;

    /**
     * Listens to its own mouse events; with no LTS set, painting draws only the background until
     * setLTS and setup are called.
     */
    public ForceLTSView(){
        super();
        rand = new Random();
        theNodes = new ArrayList<graphNode>();
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.setBackground(Color.WHITE);
        this.repaint();    
    }

    /**
     * Acts as a toggle: a call while the timer runs stops it, otherwise it starts a Swing timer
     * that steps the layout every timerSpeed ms. Each tick holds moveMutex around iterate so a
     * drag cannot move a node mid-step, and the timer stops itself once the energy falls below 50.
     * A fresh Timer is made on each start.
     */
    public void renderLTS() {
        if(theLTS == null) return;

        if(timer != null && timer.isRunning()) {
            timer.stop();
            globals.log.writeLine("==== Render stopped ====");
            return; 
        }

        if(theLTS.getNodes().size() == 0) {
            globals.log.writeLine("Nothing to render.");
        } else {
            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent event){
                    total_kinetic_energy = 0;

                    try {
                        moveMutex.acquire(); //stop a double move
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    total_kinetic_energy = iterate();
                    repaint();

                    moveMutex.release();

                    // Example: five nodes each at speed 3 give 5*9 = 45, which stops the timer.
                    if(total_kinetic_energy < 50.0) {
                        timer.stop();
                        globals.log.writeLine("===== Render Complete =====");
                    }
                }

            };

            timer = new Timer(timerSpeed,al);
            timer.start();
            globals.log.writeLine("==== Render Running ====");
        }
    }

    /**
     * Rebuilds the graph from theLTS, so theLTS must be set first; earlier nodes, hand-added spare
     * nodes and any message are discarded. Colour data is reset at the end so it matches the new
     * node set.
     */
    public void setup() {
        clearNodes();
        spareNodes.clear();
        hideMessage();

        // The anchor is placed at the panel centre, which uses the size at the time of the call.
        // It is made before the nodes, which createNodes ties to it.
        LTSNode gnn = new LTSNode(); gnn.setName("$ANCHOR_NODE$$");
        anchorNode = new graphNode(gnn); 
        anchorNode.position.x = getWidth()/2;
        anchorNode.position.y = getHeight()/2;
        anchorNode.noDraw = true;

        // With an empty LTS the anchor still exists but nothing is tied to it, and the message
        // asks the user to load one.
        if(theLTS.getNodes().size() == 0) {
            globals.log.writeLine(ILogger.Severity.Warning, "Can't setup: no nodes.");
            showMessage("Unable to render: No LTS loaded", "There is currently no LTS loaded. " +
                "Please load an LTS and refresh the display.");
        } else {
            createNodes();
            total_kinetic_energy = 0;
        }

        updateColors();
    }

    /**
     * The start node is created first so it can be flagged; createNode returns existing
     * graphNodes, so nodes reached again through the loop or through transitions are not
     * duplicated. Every node is then tied to the anchor by a two-way spring.
     */
    protected void createNodes() {
        globals.log.writeLine("Creating nodes...");
        Collection<LTSNode> nodes = theLTS.getNodes();

        if(theLTS.getStartNode() != null) {
            graphNode sn = createNode(theLTS.getStartNode());
            sn.isStartNode = true;
            storeNode(sn);
        }

        for(LTSNode n : nodes) {
            graphNode gn = createNode(n);
            storeNode(gn);
        }

        // Only nodes known at this point get an anchor spring; addNode adds one for each node made
        // later.
        for(graphNode n : theNodes) {
            anchorNode.springs.add(n);
            n.springs.add(anchorNode);
        }
    }

    /**
     * Looks up the graphNode for an LTS node, or builds one at a random spot and recursively
     * builds the targets of its outgoing transitions, joining each pair with springs. Self-loops
     * and transitions without a second node get no spring. paintComponent and the editing methods
     * also use it as a plain lookup.
     */
    protected graphNode createNode(LTSNode n) {
        if(nodeMap.containsKey(n.toString()))
            return nodeMap.get(n.toString());

        graphNode gn = new graphNode(n);
        gn.randomizePosition();

        Collection<LTSTransition> ltst = theLTS.getTransitions();

        // Stored before the recursion, so a cycle such as a→b→a finds a in nodeMap and stops
        // instead of building a second graphNode for it without end.
        storeNode(gn);

        for(LTSTransition l : ltst) {
            if(l.getNode1().equals(n)) {
                if(l.getNode2() != null && !l.getNode1().equals(l.getNode2())) {
                    graphNode nnn = createNode(l.getNode2());
                    nnn.springs.add(gn);
                    gn.springs.add(nnn);
                    storeNode(nnn);
                }
            }
        }

        return gn;
    }

    /**
     * Adds a node once, checked by identity in theNodes, and indexes it by its string form; null
     * is ignored.
     */
    protected void storeNode(graphNode n) {
        if(n == null) {
            return;
        }
        if(!theNodes.contains(n)) {
            theNodes.add(n);
            nodeMap.put(n.theNode.toString(), n);
        }
    }

    /**
     * Drops every graphNode; the anchor is left as it is, and setup replaces it right after.
     */
    protected void clearNodes() {
        theNodes = new ArrayList<graphNode>();
        nodeMap = new HashMap<String,graphNode>();
    }

    /**
     * Blocking form of the timer loop: steps on the calling thread until the energy is at most 50,
     * with no timer and no mutex.
     */
    protected void runSim() {
        globals.log.writeLine("Running Simulation...");
        do
        {
            total_kinetic_energy = 0;
            total_kinetic_energy = iterate();
            repaint();
        } while (total_kinetic_energy > 50);        
    }

    /**
     * One explicit Euler step. Each node sums repulsion from every other node and the pull of each
     * spring, then v = (v + F*timestep)*damping and, unless it is the selected node, position +=
     * v*timestep. Example with F = (100,0) and v = 0: v becomes 20*0.45 = 9 and the node moves 1.8
     * px. Nodes update in list order, so later nodes already see the moved positions of earlier
     * ones. Returns the sum of squared speeds.
     */
    public double iterate() {
        double total_kinetic_energy = 0;

        for(graphNode n : theNodes) {
            graphVector net_force = new graphVector(0, 0); 
            for(graphNode nn : theNodes)
                if(nn != n) net_force.add(Coulomb_repulsion(n, nn));

            for(graphNode spring : n.springs)
                net_force.add(Hooke_attraction(n, spring));

            graphVector vma = graphVector.scalarMultiply(net_force, timestep);
            graphVector vmb = graphVector.add(n.velocity, vma);
            vmb.scalarMultiply(damping);
            n.velocity = vmb;

            if(n != selectedNode) 
                n.position.add(graphVector.scalarMultiply(n.velocity,timestep));

            // Speed squared, with no mass and no factor of one half.
            total_kinetic_energy += Math.pow(n.velocity.length(),2);
        }

        repaint();
        return total_kinetic_energy;
    }

    /**
     * Pushes a away from b with magnitude repelconst*200/d², where d is the distance between their
     * top-left positions. Example: at d = 100 the push is 1,600,000/10,000 = 160, falling to 40 at
     * d = 200.
     */
    protected graphVector Coulomb_repulsion(graphNode a, graphNode b){
        graphVector gva = new graphVector(a.position.x - b.position.x, a.position.y - b.position.y);
        double force = repelconst*200 / (Math.pow(gva.length(), 2));
        graphVector gvau = gva.getUnit();
        gvau.scalarMultiply(force);
        return gvau;
    }

    /**
     * Linear spring with zero rest length: returns -springconst times the offset from spring to a,
     * so an offset of (100,0) gives a pull of (-150,0). A lone pair with only this spring would
     * balance near d = 102, where 1,600,000/d² equals 1.5d.
     */
    protected graphVector Hooke_attraction(graphNode a, graphNode spring) {

        graphVector d = new graphVector(a.position.x - spring.position.x, a.position.y - spring.position.y);
        // Hooke's Law
        d.x = -springconst * d.x;
        d.y = -springconst * d.y;

        return d;
    }

    /**
     * Paints through getGraphics directly rather than through repaint, then logs each node's
     * position at debug level.
     */
    protected void renderGraph()
    {
        globals.log.writeLine ("  Rendering...");

        paintComponent(this.getGraphics());

        for(graphNode n : theNodes) {
            globals.log.writeLine(ILogger.Severity.Debug, "  Node '" + 
                    n.theNode.toString() +
                    "' is at position " +
                    "'" + n.position.toString() + "'");
        }
    }

    /**
     * Draws, in order, the status line, every transition, the nodes over the edges, the pending
     * transition arrow and the message box on top. Transition endpoints are found through
     * createNode, so an endpoint without a graphNode gets one at a random spot.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g); 

        //bail if we don't have an LTS yet
        if(theLTS == null)
            return;

        g.drawString("Total Kinetic Energy: " + total_kinetic_energy + "      Node Count: " + theNodes.size(), 20, 20);

        if(theNodes.size() == 0)
        {
            globals.log.writeLine("LTSRender: nothing to render.");
        }
        else
        {
            Collection<LTSTransition> transitions = theLTS.getTransitions();

            for(LTSTransition t : transitions) {
                // A transition without a second node marks a lone node and has no edge.
                if(t.getNode2() == null) continue;

                if(t.getNode2().equals(t.getNode1())) {
                    drawLoop(g, createNode(t.getNode1()),t.getName());
                } else {
                    drawSpring(g,createNode(t.getNode1()),createNode(t.getNode2()),t.getName());
                }
            }

            for(graphNode n : theNodes) {
                drawNode(g,n);
            }

            //draw the pending arrow to the mouse pointer
            //while a transition is being created
            if(tropMode && currentTool == 4) {
                graphNode g2 = new graphNode();
                g2.position.x = tropPoint.x; g2.position.y = tropPoint.y;

                // The arrow starts one radius out from the source node's centre, in the direction
                // of the pointer, and ends exactly at the pointer.
                graphVector vec = new graphVector(g2.position.x - tropNodeA.position.x,
                                                  g2.position.y - tropNodeA.position.y).getUnit();
                double dx = vec.x * node_radius; double dy = vec.y * node_radius;

                drawArrow(g,
                          (int)(tropNodeA.position.x+node_radius+dx),
                          (int)(tropNodeA.position.y+node_radius+dy), 
                          (int)g2.position.x, 
                          (int)g2.position.y
                          );
            }
        }

        // Box of 400 by 125 px centred on the panel, with a 19 px blue title bar. Example: on a
        // 600 px high panel vPos = (int)(300 - 62.5) = 237.
        if(showMessage) {
            int hPos = getWidth()/2; int vPos = getHeight()/2;

            vPos = (int)(vPos -125/2.0);

            hPos -= 200;

            g.setColor(Color.WHITE);
            g.fillRect(hPos,vPos,400,125);

            g.setColor(Color.BLACK);
            g.drawRect(hPos,vPos,400,125);

            g.setColor(Color.BLUE);
            g.fillRect(hPos,vPos,400,19);

            g.setColor(Color.BLACK);
            g.drawRect(hPos,vPos,400,19);

            Font theFont = g.getFont();
            g.setColor(Color.WHITE);
            g.setFont(theFont.deriveFont(Font.BOLD));

            g.drawString(messageTitle,hPos+5,vPos+15);
            g.setFont(theFont);
            g.setColor(Color.BLACK);

            if(messageText.length() <= 69) {
                g.drawString(messageText,hPos+15,vPos+35);
            } else {
                String[] lines = wrapString(messageText,65);

                hPos += 15; vPos += 35;
                for(String s : lines) {
                    // wrapString can return an array holding a single null, so null entries are
                    // skipped.
                    if(s != null) {
                        g.drawString(s,hPos,vPos);
                        vPos += 15;
                    }
                }
            }
        }
    }

    /**
     * The fill colour comes from the colouring when colours are shown, otherwise red for the
     * selected node, green for a transition source and blue for the rest. In colour mode the
     * selection and the source get a larger ring drawn first and partly covered by the node.
     * Outline and label use the colour the graphics had on entry, and the start node gets an extra
     * circle around it.
     */
    protected void drawNode(Graphics g, graphNode gn) {
        if(gn.noDraw) return;

        Point p = new Point();
        p.setLocation(gn.position.x,gn.position.y);

        //set the color
        Color tmp = g.getColor();

        if(showColors) {
            // A colour number with no entry in colorMap leaves the colour unchanged.
            Integer nc = nodeColors.get(gn.theNode);
            if(colorMap.containsKey(nc)) {
                g.setColor(colorMap.get(nc));
            }
        } else {
            if  (gn.selected) {
                g.setColor(Color.red);
            }else if (gn == tropNodeA){
                g.setColor(Color.green);    
            } else {
                g.setColor(Color.blue);	
            }
        }

        int diameter = node_radius*2;

        //In colour mode, ring the selected node in red
        //and the transition source node in green
        if(showColors && gn.selected) {
            Color old = g.getColor();
            g.setColor(Color.RED);
            g.fillOval(p.x - 3,p.y - 3, diameter + 7, diameter + 7);
            g.setColor(old);
        }

        if(showColors && gn == tropNodeA) {
            Color old = g.getColor();
            g.setColor(Color.green);
            g.fillOval(p.x - 3,p.y - 3, diameter + 7, diameter + 7);
            g.setColor(old);
        }

        g.fillOval(p.x,p.y,diameter + 1, diameter + 1);
        g.setColor(tmp);

        g.drawOval(p.x,p.y,diameter,diameter);
        // p now holds the node's centre; the label starts one radius further right and down.
        p.setLocation(gn.position.x+node_radius,gn.position.y+node_radius);
        g.drawString(gn.theNode.getNodeName(),p.x + node_radius,p.y+node_radius);

        if(gn.isStartNode) {
            // Circle of diameter+6 centred on the node's centre held in p.
            g.drawOval(p.x - (node_radius + 3),p.y - (node_radius + 3), diameter + 6, diameter + 6);
        }
    }

    /**
     * A self-loop is a small circle offset up and left of the node box, labelled at that same
     * corner.
     */
    protected void drawLoop(Graphics g, graphNode gn, String name) {
        g.drawOval(
                (int)gn.position.x-(node_radius-2),
                (int)gn.position.y-(node_radius-2),
                node_radius*2,
                node_radius*2
                );

        g.drawString(name,
                (int)gn.position.x-(node_radius-2),
                (int)gn.position.y-(node_radius-2)
                );        
    }

    /**
     * Edges touching a hidden node are skipped. Each arrow end is moved from its node's centre by
     * node_radius along the unit direction, so the arrow runs between the two circle edges. The
     * label sits at the midpoint of the two top-left positions.
     */
    protected void drawSpring(Graphics g, graphNode g1, graphNode g2, String name) {
        if(g1.noDraw || g2.noDraw) return;

        graphVector vec = new graphVector(g2.position.x - g1.position.x, g2.position.y - g1.position.y).getUnit();
        double dx = vec.x * node_radius; double dy = vec.y * node_radius;

        drawArrow(g,
                (int)(g1.position.x+node_radius+dx),
                (int)(g1.position.y+node_radius+dy), 
                (int)(g2.position.x+node_radius-dx), 
                (int)(g2.position.y+node_radius-dy)
                );

        double xx = (g1.position.x + g2.position.x)/2;
        double yy = (g1.position.y + g2.position.y)/2;

        Point p3 = new Point(); p3.setLocation(xx, yy);
        g.drawString(name,p3.x,p3.y);
    }

    protected void drawArrow(Graphics g, int x1, int y1, int x2, int y2) { 
        Point p1 = new Point(x1,y1);
        Point p2 = new Point(x2,y2);
        drawArrow(g,p1,p2);
    }

    /**
     * The head is two strokes from points 4 px back along the shaft and 4 px to either side, both
     * ending at the tip. Example: dx = 100, dy = 0 gives frac = 0.04 and head points (x1+96, y1-4)
     * and (x1+96, y1+4).
     */
    protected void drawArrow(Graphics g, Point p1, Point p2) { 
        int x1 = p1.x;
        int x2 = p2.x;
        int y1 = p1.y;
        int y2 = p2.y;

        int dx = x2 - x1; 
        int dy = y2 - y1;

        double length = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)); 

        double frac = 4/length;

        g.drawLine(x1, y1, x2, y2); //line shaft 

        //Draw the arrow head 
        g.drawLine( 
                x1 + (int)((1-frac)*dx + frac*dy),  
                y1 + (int)((1-frac)*dy - frac*dx),  
                x2, y2); 

        g.drawLine( 
                x1 + (int)((1-frac)*dx - frac*dy),  
                y1 + (int)((1-frac)*dy + frac*dx),  
                x2, y2); 

    }

    /**
     * Toggles colouring mode; the colouring is computed once and cached until updateColors clears
     * it. Up to 13 distinct colour numbers get fixed library colours in HashSet order, and more
     * get random colours. The please-wait message is set and cleared within the same call.
     */
    public void showColors() {
        if(showColors) {
            showColors = false;
        } else {
            showColors = true;
        }

        if(nodeColors == null) {
            showMessage("Please wait...","Colouring node graph.....");

            if(showColors) {
                nodeColors = LTS.colorLTS(theLTS); 
            }

            HashSet<Integer> uC = new HashSet<Integer>();
            for(LTSNode n : theLTS.getNodes()) {
                uC.add(nodeColors.get(n));
            }

            uniqueColors = uC.size();

            globals.log.writeLine("Unique colors: " + uniqueColors);

            colorMap = new HashMap<Integer, Color>();

            // Thirteen is the number of named colours in the chain below.
            if(uniqueColors <= 13) {
                int nc = 0;
                for(Integer i : uC) {
                    Color nColor = null;

                    if(nc == 0) nColor=Color.BLACK;
                    else if(nc == 1) nColor= Color.BLUE;
                    else if(nc == 2) nColor=Color.CYAN;
                    else if(nc == 3) nColor=Color.DARK_GRAY;
                    else if(nc == 4) nColor=Color.GRAY;
                    else if(nc == 5) nColor=Color.GREEN;
                    else if(nc == 6) nColor=Color.LIGHT_GRAY;
                    else if(nc == 7) nColor=Color.MAGENTA;
                    else if(nc == 8) nColor=Color.ORANGE;
                    else if(nc == 9) nColor=Color.PINK;
                    else if(nc == 10) nColor=Color.RED;
                    else if(nc == 11) nColor=Color.WHITE;
                    else if(nc == 12) nColor=Color.YELLOW;

                    colorMap.put(i,nColor); 
                    globals.log.writeLine(ILogger.Severity.Debug, 
                            "Mapping node color " + i + " " +  
                            "to RGB color " + nColor.getRGB());

                    nc++;
                }
            } else {
                //we don't have enough colours from Java's standard library.
                //Just generate random ones
                for(Integer i : uC) {
                    // Color(int) reads only the low 24 bits as RGB, so every random colour is
                    // opaque.
                    Color nColor = new Color(rand.nextInt());
                    globals.log.writeLine(ILogger.Severity.Debug, 
                            "Mapping node color " + i + " " +  
                            "to random RGB color " + nColor.getRGB());
                    colorMap.put(i,nColor); 
                }
            }

            hideMessage();
        }

        this.repaint();
    }

    /**
     * Clears the cached colouring; if colour mode is on it is switched off and back on through
     * showColors, which recomputes it for the current LTS. Called after each edit to nodes or
     * transitions.
     */
    public void updateColors() {
        nodeColors = null;
        uniqueColors = 0;
        colorMap = null;

        if(showColors) {
            showColors = false;
            showColors();
        }
    }

    /**
     * Only stores the text; paintComponent draws the box until hideMessage is called.
     */
    public void showMessage(String title, String text) {
        showMessage = true;
        messageText = text;
        messageTitle = title;
        this.repaint();
    }

    public void hideMessage() {
        showMessage = false;
        messageText = "";
        messageTitle = "";
        this.repaint();
    }

    /**
     * Greedy word wrap on single spaces: a word joins the current line when its length plus one
     * space fits in column, otherwise the line is emitted and the word starts a new one. A word
     * longer than column ends up alone on an over-long line. Example with column 10 and "alpha
     * beta": "alpha " takes 6, "beta " would reach 11, so the result is ["alpha ", "beta "]. Every
     * line keeps a trailing space.
     */
    protected String[] wrapString(String text, int column) {
        ArrayList<String> lines = new ArrayList<String>();
        String[] words = text.split(" ");

        int currentLineLength = 0;

        StringBuilder sb = new StringBuilder();

        for(String s : words) {
            if(currentLineLength + s.length() + 1 <= column) {
                //word + 1 space character fits on this line
                sb.append(s + " ");
                currentLineLength += s.length() + 1;
            } else {
                if(currentLineLength > 0) {
                    //emit to lines
                    lines.add(sb.toString());
                    sb = new StringBuilder();
                    currentLineLength = 0;

                    //Start the next line with this word
                    sb.append(s + " ");
                    currentLineLength += s.length() + 1;
                } else {
                    //word is longer than a line: keep it on the current line
                    sb.append(s + " ");
                    currentLineLength += s.length() + 1; //+1 for whitespace
                }
            }
        }

        if(!sb.toString().equals("")) {
            lines.add(sb.toString());
        }

        // With an empty list the length-1 array is returned as it is, holding one null.
        return lines.toArray(new String[1]);
    }

    /**
     * Only stores the LTS; setup must run before the graph reflects it.
     */
    public void setLTS(LTS anLTS) {theLTS = anLTS;}

    public LTS getLTS() {return theLTS;}

    public int getTool() {return this.currentTool;}

    /**
     * Nodes added by hand that have no transition yet; flushChanges writes them into the LTS as
     * lone nodes.
     */
    ArrayList<graphNode> spareNodes = new ArrayList<graphNode>();

    /**
     * dragMode is true while tool 7 holds a node; tropMode is true between the two clicks of
     * adding or removing a transition, with tropNodeA as the first node and tropPoint the last
     * mouse position.
     */
    boolean dragMode; 
    boolean tropMode; 
    graphNode tropNodeA; 
    Point tropPoint = new Point();

    /**
     * Tool 8 is not kept: it resets the tool to 0 and clears the selection.
     */
    public void setTool(int tool) {
        this.currentTool = tool;
        if(currentTool == 8) { 
            currentTool = 0; deselectNode();this.repaint(); 
        }
    }

    /**
     * Only one node is selected at a time; null leaves the current selection in place.
     */
    public void selectNode(graphNode n) {
        if(n == null) return;
        deselectNode();
        n.selected = true;
        selectedNode = n;
        this.repaint();
    }

    /**
     * Does not repaint; callers repaint afterwards.
     */
    public void deselectNode() {
        if(selectedNode == null) return;
        selectedNode.selected = false;
        selectedNode = null;
    }

    /**
     * Moves the start flag, clearing the old one where theLTS has a start node.
     */
    public void setStartNode(graphNode n) {
        if(n == null) return;        
        if(theLTS.getStartNode() != null)
            createNode(theLTS.getStartNode()).isStartNode = false;
        n.isStartNode = true;
        // The LTS itself is updated too, so the new start node survives a later setup.
        theLTS.setStartNode(n.theNode);
        this.repaint();
    }

    /**
     * The new node is kept in spareNodes until it gets a transition, so flushChanges can record it
     * in the LTS. Cancelling the name dialog adds no node.
     */
    public void addNode(int x, int y) {
        String nodeName = JOptionPane.showInputDialog("Enter a name for this node:");
        if(nodeName == null) return;
        LTSNode newNode = new LTSNode(); newNode.setName(nodeName);
        graphNode gn = new graphNode(newNode);
        gn.position.x = x; gn.position.y = y;

        spareNodes.add(gn); 
        //ensure all nodes are connected to anchorNode so we can get a 2d swarm going on
        anchorNode.springs.add(gn); 
        gn.springs.add(anchorNode);

        // Joins the simulation; anchorNode must already exist, so setup has to have run.
        storeNode(gn);
        selectNode(gn);
        updateColors();
        this.repaint();
    }

    /**
     * Two-click operation: the first call records the source, and the second asks for a name,
     * links the two nodes by springs, takes both off spareNodes and adds the transition to theLTS.
     * Cancelling the dialog abandons the whole operation.
     */
    public void addTransition(graphNode n) {
        if(n == null) return;        
        if(!tropMode) { tropMode = true; tropNodeA = n; }
        else {
            String transitionName = JOptionPane.showInputDialog("Enter a name for this transition:");
            if(transitionName == null) {
                cancelTransitionOp(); return;
            }

            tropMode = false;

            tropNodeA.springs.add(n); n.springs.add(tropNodeA);

            if(spareNodes.contains(tropNodeA))
                spareNodes.remove(tropNodeA);

            if(spareNodes.contains(n))
                spareNodes.remove(n);

            LTSTransition lt = new LTSTransition();
            lt.setNode1(tropNodeA.theNode); 
            lt.setNode2(n.theNode);

            lt.setName(transitionName);
            theLTS.addTransition(lt);
            tropNodeA = null;
            updateColors();

            this.repaint();
        }
    }

    public boolean inTransitionOpMode() {return tropMode;}

    public void cancelTransitionOp(){ 
        tropMode = false; tropNodeA = null; this.repaint(); 
    }

    /**
     * Deletes the selected node: unhooks its springs on both sides, drops each transition touching
     * it, and if it was the start node moves the start flag to the source of the first remaining
     * transition.
     */
    public void removeNode() {
        if(selectedNode != null) {
            graphNode n = selectedNode;
            deselectNode();

            for(graphNode nn : n.springs) {
                nn.springs.remove(n);
            }
            anchorNode.springs.remove(n);

            for(LTSTransition t : theLTS.getTransitions()) {
                if(t.getNode1().equals(n.theNode) || (t.getNode2() != null && t.getNode2().equals(n.theNode)))
                    theLTS.removeTransition(t);
            }

            if(n.isStartNode) {
                //we need to remove the start node, so pick a random transition and move the start nodes along it
                for(LTSTransition t : theLTS.getTransitions()) {
                    theLTS.setStartNode(t.getNode1()); createNode(theLTS.getStartNode()).isStartNode=true;
                    break;
                }
            }

            // The node leaves theNodes, spareNodes and nodeMap, so the simulation and hit testing
            // no longer see it.
            theNodes.remove(n);
            spareNodes.remove(n);
            nodeMap.remove(n.theNode.toString());

            n.springs.clear();
            updateColors();
            this.repaint();
        }
    }

    /**
     * Two clicks like addTransition; the second click removes a transition running from the first
     * node to this one, so direction matters. With several matches the user picks one by name, and
     * cancelling ends the operation.
     */
    public void removeTransition(graphNode n) {
        if(n == null) return;        
        if(!tropMode) { tropMode = true; tropNodeA = n; }
        else {
            tropMode = false;

            ArrayList<LTSTransition> trans = new ArrayList<LTSTransition>();
            LTSTransition theTrans = null;

            for(LTSTransition t : theLTS.getTransitions()) {
                if(t.getNode2() != null && t.getNode1().equals(tropNodeA.theNode) && t.getNode2().equals(n.theNode)) {
                    trans.add(t);
                }
            }

            if(trans.isEmpty()) return;

            if(trans.size() > 1) {
                ArrayList<String> listOfTransitionNames = new ArrayList<String>();
                for(LTSTransition t : trans) {
                    listOfTransitionNames.add(t.getName());
                }

                Object[] options = listOfTransitionNames.toArray();

                String result = (String)JOptionPane.showInputDialog(
                        null,
                        "Multiple transitions were found between the two nodes you selected.\n" +  
                        "Which transition do you wish to remove?",
                        "Remove Transition",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        null            
                        );

                if(result == null) {
                    tropNodeA = null;
                    return;
                }

                for(LTSTransition t : trans) {
                    if(t.getNode1().equals(tropNodeA.theNode) && t.getNode2().equals(n.theNode) && t.getName() == result) {
                        theLTS.removeTransition(t);
                    }
                }
            } else {
                theLTS.removeTransition(trans.get(0));
            }

            tropNodeA = null;

            updateColors();
            this.repaint();
        }
    }

    public void startMove() {
        this.dragMode = true;
    }

    /**
     * Deselecting hands the node back to iterate, which then moves it again.
     */
    public void stopMove() {
        this.dragMode = false;
        deselectNode();
    }

    /**
     * Hit test on the square bounding box, half-open on the far sides; returns the first match in
     * theNodes order, or null. Example: a node at (50,50) covers x and y from 50 up to but not
     * including 66.
     */
    public graphNode getNodeUnderPoint(int x, int y) {
        int diameter = node_radius * 2;
        globals.log.writeLine("Searching for node under (" + x +"," + y + ")");
        for(graphNode n : theNodes) {
            if(n.position.x <= x && x < n.position.x + diameter) {
                if(n.position.y <= y && y < n.position.y + diameter) {
                    return n;
                }
            }
        }
        globals.log.writeLine("Node under (" + x +"," + y + ") Not found");
        return null;
    }

    /**
     * Normalises how lone nodes are stored in theLTS. Each transition without a second node is
     * removed and its source remembered; sources that still have a real transition are dropped,
     * hand-added spare nodes are added, and each remaining node gets one new transition with a
     * null second node and an empty name. Because the first step removes earlier markers, repeated
     * calls still leave one marker per lone node.
     */
    public void flushChanges() {
        try {
            flushMutex.acquire(); //stop a double flush
        } catch (Exception e) {
            e.printStackTrace();
        }

        //first get rid of all empty transitions
        Collection<LTSTransition> trans = theLTS.getTransitions();
        ArrayList<LTSTransition> toRemove = new ArrayList<LTSTransition>();

        HashSet<LTSNode> loneNodes = new HashSet<LTSNode>();

        for(LTSTransition t : trans) {
            if(t.getNode2() == null) {
                loneNodes.add(t.getNode1());
                toRemove.add(t);
            }
        }

        for(LTSTransition t : toRemove) {
            theLTS.removeTransition(t);
        }

        trans = theLTS.getTransitions();

        ArrayList<LTSNode> toRemoven = new ArrayList<LTSNode>();
        for(LTSNode n : loneNodes) {
            for(LTSTransition t : trans) {
                if(t.getNode2() != null) {
                    if(t.getNode1().equals(n) || t.getNode2().equals(n)) {
                        toRemoven.add(n);
                    } 
                }
            }
        }

        for(LTSNode n : toRemoven) {
            loneNodes.remove(n);
        }

        for(graphNode gn : spareNodes) {
            loneNodes.add(gn.theNode);
        }

        for(LTSNode n : loneNodes) {
            theLTS.addTransition(new LTSTransition(n,null,""));   
        }

        flushMutex.release();
    }

    /**
     * A middle click cancels a pending transition before any tool runs.
     */
    public void mousePressed(MouseEvent e) {
        graphNode n = getNodeUnderPoint(e.getX(),e.getY());

        //middle click while creating a transition cancels it
        if(e.getButton() == MouseEvent.BUTTON2 && inTransitionOpMode()) {
            cancelTransitionOp(); return;
        }

        //handle mouse event
        if(currentTool == 1) {
            selectNode(n);
        } else if (currentTool == 2) {
            setStartNode(n);
        } else if (currentTool == 3) {
            // The new node's top-left corner is placed at the click.
            addNode(e.getX(),e.getY());
        } else if (currentTool == 4) {
            addTransition(n);
        } else if (currentTool == 5) {
            // Removal goes through the selection, then the tool resets to 0.
            if(n != null) {
                selectNode(n);
                removeNode();
                setTool(0);
            }
        } else if (currentTool == 6) {
            removeTransition(n);
        } else if (currentTool == 7) {
            selectNode(n);
            startMove();
        } 
    }

    /**
     * Releasing ends a drag and deselects the node.
     */
    public void mouseReleased(MouseEvent e) {
        if (currentTool == 7 && dragMode) {
            stopMove();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if(dragMode && selectedNode != null) { 
            try { moveMutex.acquire(); }
            catch(Exception ee) { ee.printStackTrace(); } 

            // Puts the cursor at the node's centre; moveMutex keeps a timer step out while the
            // position is written.
            selectedNode.position.x = e.getX()-node_radius; selectedNode.position.y = e.getY()-node_radius; 
            moveMutex.release();

            repaint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Only tracked during a transition operation, for the pending arrow.
        if(tropMode) {
            tropPoint.setLocation(e.getX(),e.getY());
            repaint();
        }
    }

    /**
     * Press and release carry all mouse handling; these events are ignored.
     */
    public void mouseClicked(MouseEvent e){} 
    public void mouseEntered(MouseEvent e){} 
    public void mouseExited(MouseEvent e){}

}
