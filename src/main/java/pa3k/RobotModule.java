package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

public abstract class RobotModule {

	/** Robot instance this module controls */
	protected AdvancedRobot robot;
	
	/** LogLevel for this module */
	protected int logLevel = 1;
	
	/**
	 * Creates new robot module and stores robot instance in this object
	 * @param robot robot instance this module controls
	 */
	public RobotModule(AdvancedRobot robot) {
		this.robot = robot;
	}
	
	/**
	 * Calls turn on all objects in the given RobotModule instance array
	 * @param rm Robot modules
	 */
	public static void turn(RobotModule rm[]) { 
		// Modules run in array order, so a module placed later sees the effects of the modules
		// before it.
		for (int i =0; i<rm.length; i++) {
			rm[i].turn();
		}
	}
	
	/**
	 * Inits all RobotModules
	 * @param rm Robot module object array
	 */
	public static void init(RobotModule rm[]) { 
		for (int i =0; i<rm.length; i++) {
			rm[i].init();
		}
	}
	
	/**
	 * Module specific initialization
	 */
	public abstract void init();
	
	/**
	 * Module turn, do actions for this frame
	 */
	public abstract void turn();

	/**
	 * Calls onPaint on all objects in the given RobotModule instance array
	 * @param rm Robot modules
	 * @param g Graphics context
	 */
	public static void onPaint(RobotModule rm[], Graphics2D g) { 
		for (int i =0; i<rm.length; i++) {
			rm[i].onPaint(g);
		}
	}
	
	/**
	 * Module specific onPaint functionality
	 */
	public void onPaint(Graphics2D g) {}

	
}
