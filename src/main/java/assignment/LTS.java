package assignment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import logging.ILogger.Severity;

/*
 * LTS represents a Labelled Transition System
 */
public class LTS {

	protected String fileName;
	protected LTSNode startNode;

	private static class parallel_reach_params {

		public LTS ltsA;
		public LTS ltsB;
		public HashSet<String> syncSet;
		public HashMap<LTSNode, HashSet<LTSTransition>> nodeMapA, nodeMapB;
		public Hashtable<String, LTSTransition> transitionMapA, transitionMapB;
		public Collection<LTSNode> nodesA, nodesB;
		public Collection<LTSTransition> transitionsA, transitionsB;
		public LTS newLTS;
		public HashSet<LTSNode> visitedNodes;
	}
	protected HashSet<LTSTransition> transitionList = new HashSet<LTSTransition>();

	public void setFileName(String filename) {
		fileName = filename;
	}

	public LTSNode getStartNode() {
		return startNode;
	}

	public void setStartNode(LTSNode start) {
		startNode = start;
	}

	public boolean transitionExists(LTSTransition ltst) {
		return transitionList.contains(ltst);
	}

	public void addTransition(LTSTransition ltst) {
		if (!transitionList.contains(ltst)) {
			transitionList.add(ltst);
		}
	}

	public void removeTransition(LTSTransition ltst) {
		transitionList.remove(ltst);
	}

	public void killTransitions() {
		transitionList.clear();
	}

	public Collection<LTSTransition> getTransitions() {
		// A shallow copy is returned, so callers can add or remove entries without changing this
		// LTS.
		return (Collection<LTSTransition>) transitionList.clone();
	}

	/**
	 * Endpoints are gathered in a set, but the start node is appended afterwards without being
	 * checked against them. The compose code passes false so that only transition endpoints are
	 * paired.
	 */
	public Collection<LTSNode> getNodes(boolean includeStart) {
		Collection<LTSTransition> tl = getTransitions();
		ArrayList<LTSNode> nl = new ArrayList<LTSNode>();

		HashSet<LTSNode> hs = new HashSet<LTSNode>();
		Iterator<LTSTransition> it = tl.iterator();

		while (it.hasNext()) {
			LTSTransition lt = it.next();
			if (lt.getNode1() != null) {
				hs.add(lt.getNode1());
			}
			if (lt.getNode2() != null) {
				hs.add(lt.getNode2());
			}
		}

		nl.addAll(hs);

		if (getStartNode() != null && includeStart) {
			nl.add(getStartNode());
		}

		return nl;
	}

	public Collection<LTSNode> getNodes() {
		return getNodes(true);
	}

	/**
	 * Reads a file whose first non-comment line is the start node name and whose later lines are
	 * "from/name/to" or a bare "from". Lines starting with "#" are skipped. Returns null, after
	 * logging, on the first malformed entry.
	 */
	public static LTS load(String filename) throws IOException {

		globals.log.writeLine("LTS: Attempting to load file \"" + filename + "\"");
		LTS theLTS = new LTS();
		theLTS.setFileName(filename);

		FileInputStream fin = new FileInputStream(filename);
		BufferedReader breader = new BufferedReader(new InputStreamReader(fin));

		try {
			String startNodeName = "";

			String curlin = breader.readLine();
			// Only the very first physical line is checked for blankness; blank lines later on are
			// parsed like any other entry.
			if ("".equals(curlin)) {
				globals.log.writeLine(Severity.Error, "Failed to load file: Invalid format (first line is blank)");
				return null;
			}

			while (curlin != null) {
				if (!curlin.startsWith("#")) {
					if (startNodeName == "") {
						/*
						 * Read first line -> This is the name of the start node
						 */
						startNodeName = checkIString(curlin);
						if (startNodeName == null) {
							return null;
						}
						theLTS.setStartNode(new LTSNode(startNodeName));

					} else {
						/*
						 * Continue to read, parsing for transitions
						 */
						String[] stringList = curlin.split("/");
						// Only 1 or 3 fields are accepted: "a/go/b" gives a named transition, "a"
						// gives a node with no outgoing target.
						if (stringList.length == 2 || stringList.length > 3) {
							globals.log.writeLine(Severity.Error, "Failed to load file: Invalid format (invalid entry)");
							return null;
						}
						String node1 = checkIString(stringList[0]);
						if (node1 == null) {
							return null;
						}

						if (stringList.length > 1) {
							String name = stringList[1];

							String node2 = checkIString(stringList[2]);
							if (node2 == null) {
								return null;
							}

							theLTS.addTransition(new LTSTransition(new LTSNode(node1), new LTSNode(node2), name));
						} else {
							// A bare node is kept as a transition with a null target and an empty
							// name, so it is still listed by getNodes while the reach and compose code
							// skips it.
							theLTS.addTransition(new LTSTransition(new LTSNode(node1), null, ""));
						}

					}
				}

				curlin = breader.readLine();
			}
		} finally {
			fin.close();
		}

		return theLTS;
	}

	public void save() throws IOException {

		save(getFileName());

	}

	/**
	 * Overwrites the file and records it as this LTS's file name. It writes the start node name,
	 * quoted as in a transition, then one line per transition in its toString form.
	 */
	public void save(String filename) throws IOException {
		setFileName(filename);
		FileOutputStream fout = new FileOutputStream(getFileName());
		PrintStream ps = new PrintStream(fout);

		ps.println(LTSTransition.quoteName(getStartNode().getName()));

		for (LTSTransition t : transitionList) {
			ps.println(t.toString());
		}
		fout.close();
	}

	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections never call it.
	 * It matches when the start names agree, the transition counts agree, and every transition
	 * here exists in the other LTS.
	 */
	public boolean equals(LTS theLTS) {
		//Compare
		String lSN = theLTS.getStartNode().getName();
		String lSNN = "";
		if (getStartNode() != null) {
			lSNN = getStartNode().getName();
		}

		if (!lSN.equals(lSNN)) {
			return false;
		}
		if (theLTS.getTransitions().size() != getTransitions().size()) {
			return false;
		}

		for (LTSTransition t : transitionList) {

			if (!theLTS.transitionExists(t)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Composes two input LTS objects into a new LTS, creating intermediary nodes
	 * necessary for linked transitions.
	 */
	public static LTS compose(LTS lts_a, LTS lts_b, HashSet<String> syncSet) {
		//Create synchronization set if none provided...
		if (syncSet == null) {
			syncSet = new HashSet<String>();
		}

		LTS theNewLTS = new LTS();

		Collection<LTSNode> nA, nB;

		nA = lts_a.getNodes(false);
		nB = lts_b.getNodes(false);

		Collection<LTSTransition> ts;

		//Create a couple of mapping objects for more efficient lookups later...
		Hashtable<String, LTSTransition> htA, htB;

		ts = lts_a.getTransitions();
		htA = new Hashtable<String, LTSTransition>();
		htB = new Hashtable<String, LTSTransition>();

		// The tables tell which transition names each LTS has.
		for (LTSTransition t : ts) {
			htA.put(t.getName(), t);
		}

		for (LTSTransition t : lts_b.getTransitions()) {
			htB.put(t.getName(), t);
		}


		for (LTSTransition t : ts) {

			//In the sync set?
			if (syncSet.contains(t.getName()) && htB.containsKey(t.getName())) {
				//This transition is to be synchronized with each transition of that name in B
				for (LTSTransition b : lts_b.getTransitions()) {
					if (!b.getName().equals(t.getName())) {
						continue;
					}

					//Its name is the combination of both the transitions
					//Node1 and Node2 are the string combo of the nodes next to the transitions
					//with a comma separating them
					LTSTransition lt = new LTSTransition();
					lt.setName(t.getName());
					// A synchronized step moves both sides at once, e.g. A's p->q and B's r->s on "go"
					// give "(p,r)"->"(q,s)".
					lt.setNode1(new LTSNode("(" + t.getNode1().getName() + "," + b.getNode1().getName() + ")"));
					lt.setNode2(new LTSNode("(" + t.getNode2().getName() + "," + b.getNode2().getName() + ")"));
					theNewLTS.addTransition(lt);
				}

			} else {
				//Just repeat the transition for every state in b
				if (t.getNode2() != null) {
					for (LTSNode n : nB) {

						LTSTransition lt = new LTSTransition();
						lt.setName(t.getName());
						lt.setNode1(new LTSNode("(" + t.getNode1().getName() + "," + n.getName() + ")"));
						lt.setNode2(new LTSNode("(" + t.getNode2().getName() + "," + n.getName() + ")"));
						theNewLTS.addTransition(lt);

					}
				}
			}
		}

		//Anything on B?

		ts = lts_b.getTransitions();

		for (LTSTransition t : ts) {

			/*
			 * If this transition is in the sync set and it could be sync'd
			 * up with another transition, do no more (this should have been
			 * sync'd with another op above)
			 */
			if (syncSet.contains(t.getName()) && htA.containsKey(t.getName())) {
				continue;
			} else {
				if (t.getNode2() != null) {
					for (LTSNode n : nA) {

						LTSTransition lt = new LTSTransition();
						lt.setName(t.getName());
						lt.setNode1(new LTSNode("(" + n.getName() + "," + t.getNode1().getName() + ")"));
						lt.setNode2(new LTSNode("(" + n.getName() + "," + t.getNode2().getName() + ")"));
						theNewLTS.addTransition(lt);

					}
				}

			}

		}

		//Done!

		theNewLTS.setStartNode(new LTSNode("(" + lts_a.getStartNode().getName() + "," + lts_b.getStartNode().getName() + ")"));
		return theNewLTS;
	}

	/*
	 * Compose: Takes a string and decides whether or not it is a set or series
	 * of comma separated values. For instance, (a,b,c). Or, a,b,c. Uses the
	 * latter function.
	 */
	public static LTS composeA(LTS lts_a, LTS lts_b, String syncSet) {

		if ("".equals(syncSet)) {

			return (LTS.compose(lts_a, lts_b, null));
		}

		String[] result;
		HashSet<String> hs = new HashSet<String>();

		//If there are any parenthesis...
		if (syncSet.contains("(") && syncSet.contains(")")) {

			//Remove the brackets from the string, so "(a,b)" and "c,(a,b)" give plain names
			syncSet = syncSet.replace("(", "").replace(")", "");

		}

		result = syncSet.split(",");

		for (String s : result) {
			hs.add(s);
		}

		return (compose(lts_a, lts_b, hs));

	}

	/**
	 * Like compose, but it builds only the states reachable from the pair of start nodes, by
	 * depth-first recursion in doReachStuff.
	 */
	public static LTS Parallel_Reach(LTS lts_a, LTS lts_b, HashSet<String> syncSet) {


		//Create synchronization set if none provided...
		if (syncSet == null) {
			syncSet = new HashSet<String>();
		}

		//Parameters used for recursion
		parallel_reach_params params = new parallel_reach_params();
		params.syncSet = syncSet;

		//Build Node Maps
		params.nodeMapA = buildNodeMap(lts_a);
		params.nodeMapB = buildNodeMap(lts_b);

		params.ltsA = lts_a;
		params.ltsB = lts_b;

		params.transitionMapA = new Hashtable<String, LTSTransition>();
		params.transitionMapB = new Hashtable<String, LTSTransition>();

		params.newLTS = new LTS();

		params.nodesA = lts_a.getNodes(false);
		params.nodesB = lts_b.getNodes(false);

		params.transitionsA = lts_a.getTransitions();
		params.transitionsB = lts_b.getTransitions();

		params.visitedNodes = new HashSet<LTSNode>();

		for (LTSTransition t : params.transitionsA) {
			params.transitionMapA.put(t.getName(), t);
		}

		for (LTSTransition t : params.transitionsB) {
			params.transitionMapB.put(t.getName(), t);
		}

		params.newLTS.setStartNode(new LTSNode("(" + lts_a.getStartNode().getName() + "," + lts_b.getStartNode().getName() + ")"));
		doReachStuff(lts_a.getStartNode(), lts_b.getStartNode(), params);

		return params.newLTS;
	}

	/**
	 * Explores the product state (posA,posB). Its string name is the visited key, so each state is
	 * expanded at most once. Recursion depth grows with the number of reachable states.
	 */
	private static void doReachStuff(LTSNode posA, LTSNode posB, parallel_reach_params params) {

		//Base Case - Stop traversal if we get somewhere we've already been
		LTSNode tmp = new LTSNode("(" + posA.getName() + "," + posB.getName() + ")");
		if (params.visitedNodes.contains(tmp)) {
			return;
		} else {
			//Otherwise, add this node to those visited
			params.visitedNodes.add(tmp);
		}

		HashSet<LTSTransition> tA = params.nodeMapA.get(posA);
		HashSet<LTSTransition> tB = params.nodeMapB.get(posB);

		HashSet<LTSNode> pA, pB;
		pA = new HashSet<LTSNode>();
		pB = new HashSet<LTSNode>();

		//A move of one process leaves the other in its current state
		pB.add(posB);
		pA.add(posA);

		//tA holds the transitions leaving our current state in A
		if (tA != null) {
			for (LTSTransition t : tA) {

				//Is this transition up for sync, as B has one of that name? Then it is sync'd w/ each
				//transition of that name at our pos in B, and can't move without one
				if (params.syncSet.contains(t.getName()) && params.transitionMapB.containsKey(t.getName())) {
					if (tB == null) {
						continue;
					}
					for (LTSTransition b : tB) {
						if (!b.getName().equals(t.getName())) {
							continue;
						}

						//Create new transition for the synced states
						LTSTransition lt = new LTSTransition();
						lt.setName(t.getName());

						LTSNode nn = new LTSNode("(" + t.getNode1().getName() + "," + b.getNode1().getName() + ")");

						lt.setNode1(nn);
						lt.setNode2(new LTSNode("(" + t.getNode2().getName() + "," + b.getNode2().getName() + ")"));

						params.newLTS.addTransition(lt);

						doReachStuff(t.getNode2(), b.getNode2(), params);
					}

				} else {

					//Repeat for process B staying in its current state
					if (t.getNode2() != null) {
						for (LTSNode n : pB) {

							LTSTransition lt = new LTSTransition();
							lt.setName(t.getName());

							LTSNode nn = new LTSNode("(" + t.getNode1().getName() + "," + n.getName() + ")");

							lt.setNode1(nn);
							lt.setNode2(new LTSNode("(" + t.getNode2().getName() + "," + n.getName() + ")"));
							params.newLTS.addTransition(lt);

							doReachStuff(t.getNode2(), n, params);

						}
					}
				}
			}

		}

		// Without outgoing B transitions there is nothing more to interleave from this state.
		if (tB == null) {
			return;
		}

		//Anything on B?
		for (LTSTransition t : tB) {

			/*
			 * If this transition is in the sync set and it could be sync'd
			 * up with another transition, do no more (this should have been
			 * sync'd with another op above)
			 */
			if (params.syncSet.contains(t.getName()) && params.transitionMapA.containsKey(t.getName())) {
				continue;
			} else {
				if (t.getNode2() != null) {
					for (LTSNode n : pA) {

						LTSTransition lt = new LTSTransition();
						lt.setName(t.getName());
						lt.setNode1(new LTSNode("(" + n.getName() + "," + t.getNode1().getName() + ")"));
						lt.setNode2(new LTSNode("(" + n.getName() + "," + t.getNode2().getName() + ")"));
						params.newLTS.addTransition(lt);

						doReachStuff(n, t.getNode2(), params);

					}
				}
			}
		}

	}

	/*
	 * Returns a HashMap of all of the edges starting with each node.
	 */
	private static HashMap<LTSNode, HashSet<LTSTransition>> buildNodeMap(LTS theLTS) {
		HashMap<LTSNode, HashSet<LTSTransition>> tmp = new HashMap<LTSNode, HashSet<LTSTransition>>();
		for (LTSTransition t : theLTS.getTransitions()) {
			if (!tmp.containsKey(t.getNode1())) {
				tmp.put(t.getNode1(), new HashSet<LTSTransition>());
			}
			tmp.get(t.getNode1()).add(t);
		}
		return tmp;
	}

	/*
	 * Compose: Takes a string and decides whether or not it is a set or series
	 * of comma separated values. For instance, (a,b,c). Or, a,b,c. Uses the
	 * latter function.
	 */
	public static LTS Parallel_ReachA(LTS lts_a, LTS lts_b, String syncSet) {

		if ("".equals(syncSet)) {

			return (LTS.Parallel_Reach(lts_a, lts_b, null));
		}

		String[] result;
		HashSet<String> hs = new HashSet<String>();

		//If there are any parenthesis...
		if (syncSet.contains("(") && syncSet.contains(")")) {

			//Remove the brackets from the string, so "(a,b)" and "c,(a,b)" give plain names
			syncSet = syncSet.replace("(", "").replace(")", "");

		}

		result = syncSet.split(",");

		for (String s : result) {
			hs.add(s);
		}

		return (Parallel_Reach(lts_a, lts_b, hs));

	}

	public String getFileName() {
		return fileName;
	}

	public static void printLTS(LTS theLTS) {

		globals.log.writeLine("======Dumping LTS======");
		globals.log.writeLine("StartNode: " + theLTS.getStartNode().toString());
		globals.log.writeLine("Transition Count: " + theLTS.getTransitions().size());
		globals.log.writeLine("Transitions: --");
		Collection<LTSTransition> ltst = theLTS.getTransitions();

		for (LTSTransition lt : ltst) {
			globals.log.writeLine("   " + lt.toString());
		}

		globals.log.writeLine("===LTS Dump Complete===");

	}
	/*
	 * Pair of transition name and target color used by the coloring algorithm.
	 */

	private static class NextThing {

		String transitionName;
		int color;

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}

			if (!(o instanceof NextThing)) {
				return false;
			}

			NextThing n = (NextThing) o;
			if (n.transitionName.equals(transitionName) && n.color == color) {
				return true;
			} else {
				return false;
			}
		}

		public int hashCode() {
			return (transitionName + color).hashCode();
		}

		public String toString() {
			return "(" + transitionName + ", " + color + ")";
		}
	}

	/*
	 * Colors the nodes by iterative partition refinement until the colors are stable
	 */
	public static HashMap<LTSNode, Integer> colorLTS(LTS theLTS) {
		globals.log.writeLine("Coloring LTS...");
		HashSet<LTSNode> N = new HashSet<LTSNode>(theLTS.getNodes());
		HashSet<LTSTransition> T = new HashSet<LTSTransition>(theLTS.getTransitions());

		// Fresh colors start at 1, so a split-off node can never keep the initial color 0 by
		// accident.
		int highestColor = 1;
		HashMap<LTSNode, Integer> nodeMap = new HashMap<LTSNode, Integer>();
		int[] color = new int[N.size()];

		int i = 0;
		for (LTSNode n : N) {
			color[i] = 0;
			nodeMap.put(n, i);
			i++;
		}

		HashMap<LTSNode, HashSet<LTSTransition>> nodeTransitionMap = new HashMap<LTSNode, HashSet<LTSTransition>>();

		for (LTSTransition t : T) {
			if (!nodeTransitionMap.containsKey(t.getNode1())) {
				nodeTransitionMap.put(t.getNode1(), new HashSet<LTSTransition>());
			}

			nodeTransitionMap.get(t.getNode1()).add(t);
		}


		while (true) {

			HashMap<LTSNode, HashSet<NextThing>> Next = new HashMap<LTSNode, HashSet<NextThing>>();

			for (LTSNode n : N) {

				HashSet<LTSTransition> transitions = nodeTransitionMap.get(n);
				HashSet<NextThing> nextSet = new HashSet<NextThing>();


				if (transitions != null) {
					for (LTSTransition t : transitions) {

						if (t.getNode2() != null) {
							NextThing nt = new NextThing();
							// Every target is in N because getNodes includes all transition
							// endpoints, so this lookup finds an index.
							nt.color = color[nodeMap.get(t.getNode2())];
							nt.transitionName = t.getName();
							nextSet.add(nt);
						}
					}
				} else {
					globals.log.writeLine(Severity.Debug, "No transitions for node n=" + n.toString());
				}

				// Nodes without transitions get an empty signature, which makes all such nodes
				// equal to one another.
				Next.put(n, nextSet);

			}

			StringBuilder sb = new StringBuilder();

			sb.append("Next Sets for this iteration:\n");

			for (LTSNode n : N) {
				sb.append(Next.get(n) + "\n");
			}

			sb.append("Dump complete.\n-----------------------\n");
			globals.log.writeLine(Severity.Debug, sb.toString());

			//Stop condition
			boolean stop = true;

			outerloop:

			for (LTSNode n : N) {
				for (LTSNode m : N) {

					boolean condA = Next.get(n).equals(Next.get(m));
					boolean condB = color[nodeMap.get(n)] == color[nodeMap.get(m)];

					if (condA != condB) {
						//The node is part of a new set, or we're not yet done
						stop = false;
						break outerloop;
					}

				}
			}

			if (stop) {
				//Copy currently-calculated results over and return it
				HashMap<LTSNode, Integer> result = new HashMap<LTSNode, Integer>();
				for (LTSNode n : N) {
					result.put(n, color[nodeMap.get(n)]);
				}

				globals.log.writeLine("Coloring complete.");
				return result;
			}

			// Every node is recolored by its Next set: equal Next sets get one new color, unequal
			// ones different colors.
			HashMap<HashSet<NextThing>, Integer> nextColors = new HashMap<HashSet<NextThing>, Integer>();
			for (LTSNode n : N) {
				if (!nextColors.containsKey(Next.get(n))) {
					nextColors.put(Next.get(n), highestColor++);
				}
				color[nodeMap.get(n)] = nextColors.get(Next.get(n));
			}



		}


	}

	/* The same algorithm as colorLTS(), run over the nodes and transitions of both LTSs, kept
	 * apart by a prefix on their names; the two are bisimilar when their start nodes end up with
	 * the same color.
	 */
	public static boolean bisimEquals(LTS lts_a, LTS lts_b) {

		lts_a = prefixNodes(lts_a, "A:");
		lts_b = prefixNodes(lts_b, "B:");

		globals.log.writeLine("Coloring LTS...");
		HashSet<LTSNode> N = new HashSet<LTSNode>(lts_a.getNodes());
		N.addAll(lts_b.getNodes());

		HashSet<LTSTransition> T = new HashSet<LTSTransition>(lts_a.getTransitions());
		T.addAll(lts_b.getTransitions());

		int highestColor = 1;
		HashMap<LTSNode, Integer> nodeMap = new HashMap<LTSNode, Integer>();
		int[] color = new int[N.size()];

		int i = 0;
		for (LTSNode n : N) {
			color[i] = 0;
			nodeMap.put(n, i);
			i++;
		}

		HashMap<LTSNode, HashSet<LTSTransition>> nodeTransitionMap = new HashMap<LTSNode, HashSet<LTSTransition>>();

		for (LTSTransition t : T) {
			if (!nodeTransitionMap.containsKey(t.getNode1())) {
				nodeTransitionMap.put(t.getNode1(), new HashSet<LTSTransition>());
			}

			nodeTransitionMap.get(t.getNode1()).add(t);
		}


		while (true) {

			HashMap<LTSNode, HashSet<NextThing>> Next = new HashMap<LTSNode, HashSet<NextThing>>();

			for (LTSNode n : N) {

				HashSet<LTSTransition> transitions = nodeTransitionMap.get(n);
				HashSet<NextThing> nextSet = new HashSet<NextThing>();


				if (transitions != null) {
					for (LTSTransition t : transitions) {

						if (t.getNode2() != null) {
							NextThing nt = new NextThing();
							nt.color = color[nodeMap.get(t.getNode2())];
							nt.transitionName = t.getName();
							nextSet.add(nt);
						}
					}
				} else {
					globals.log.writeLine(Severity.Debug, "No transitions for node n=" + n.toString());
				}

				Next.put(n, nextSet);

			}

			StringBuilder sb = new StringBuilder();

			sb.append("Next Sets for this iteration:\n");

			for (LTSNode n : N) {
				sb.append(Next.get(n) + "\n");
			}

			sb.append("Dump complete.\n-----------------------\n");
			globals.log.writeLine(Severity.Debug, sb.toString());

			//Stop condition
			boolean stop = true;

			outerloop:

			for (LTSNode n : N) {
				for (LTSNode m : N) {

					boolean condA = Next.get(n).equals(Next.get(m));
					boolean condB = color[nodeMap.get(n)] == color[nodeMap.get(m)];

					if (condA != condB) {
						//The node is part of a new set, or we're not yet done
						stop = false;
						break outerloop;
					}

				}
			}

			if (stop) {
				//Return results
				return color[nodeMap.get(lts_a.getStartNode())] == color[nodeMap.get(lts_b.getStartNode())];
			}

			// Every node is recolored by its Next set: equal Next sets get one new color, unequal
			// ones different colors.
			HashMap<HashSet<NextThing>, Integer> nextColors = new HashMap<HashSet<NextThing>, Integer>();
			for (LTSNode n : N) {
				if (!nextColors.containsKey(Next.get(n))) {
					nextColors.put(Next.get(n), highestColor++);
				}
				color[nodeMap.get(n)] = nextColors.get(Next.get(n));
			}



		}


	}

	/*
	 * Returns a copy of theLTS whose node names start with prefix.
	 */
	private static LTS prefixNodes(LTS theLTS, String prefix) {
		LTS copy = new LTS();
		copy.setStartNode(new LTSNode(prefix + theLTS.getStartNode().getName()));
		for (LTSTransition t : theLTS.getTransitions()) {
			LTSNode node2 = null;
			if (t.getNode2() != null) {
				node2 = new LTSNode(prefix + t.getNode2().getName());
			}
			copy.addTransition(new LTSTransition(new LTSNode(prefix + t.getNode1().getName()), node2, t.getName()));
		}
		return copy;
	}

	/*
	 * Merges the nodes of each color into one, named after one of them; the start node's color
	 * keeps the start node.
	 */
	public static LTS simplify(LTS theLTS) {
		HashMap<LTSNode, Integer> colors = colorLTS(theLTS);
		HashMap<Integer, LTSNode> merged = new HashMap<Integer, LTSNode>();
		if (theLTS.getStartNode() != null) {
			merged.put(colors.get(theLTS.getStartNode()), theLTS.getStartNode());
		}
		for (LTSNode n : colors.keySet()) {
			if (!merged.containsKey(colors.get(n))) {
				merged.put(colors.get(n), n);
			}
		}

		LTS simple = new LTS();
		simple.setFileName(theLTS.getFileName());
		simple.setStartNode(theLTS.getStartNode());
		for (LTSTransition t : theLTS.getTransitions()) {
			if (t.getNode2() != null) {
				simple.addTransition(new LTSTransition(merged.get(colors.get(t.getNode1())), merged.get(colors.get(t.getNode2())), t.getName()));
			}
		}
		//Keep each merged node that no transition holds as one lone node
		for (LTSNode n : merged.values()) {
			if (!simple.getNodes().contains(n)) {
				simple.addTransition(new LTSTransition(n, null, ""));
			}
		}
		return simple;
	}

	/*
	 * Convenience function that checks for proper FSP I-strings.
	 */
	private static String checkIString(String input) {

		//Unquoted string
		if (!input.startsWith("\"") && !input.endsWith("\"")) {

			//Not allowed an unquoted space
			if (input.contains(" ")) {
				globals.log.writeLine(Severity.Error, "Not allowed an unquoted space");
				return null;
			}

			//Not allowed an unquoted  "-"
			if (input.contains("-")) {
				globals.log.writeLine(Severity.Error, "Not allowed an unquoted \"-\"");
				return null;
			}

			//Not allowed an unquoted  "|"
			if (input.contains("|")) {
				globals.log.writeLine(Severity.Error, "Not allowed an unquoted \"|\"");
				return null;
			}

			//Not allowed an unquoted "="
			if (input.contains("=")) {
				globals.log.writeLine(Severity.Error, "Not allowed an unquoted \"=\"");
				return null;
			}

		}

		if (input.startsWith("\"") && input.endsWith("\"")) {

			// Strips one pair of surrounding quotes, e.g. "\"a b\"" becomes "a b". Math.max keeps
			// the end index at least 1, so a lone quote character yields an empty string instead
			// of throwing.
			input = input.substring(1, Math.max(1, input.length() - 1));
		}


		return input;
	}
}
