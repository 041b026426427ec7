/*
 * Probes the device's GL features once and stores the results in static flags: whether gluProject
 * can map model coordinates to screen coordinates, ETC1 texture support in ETC1Util.supportsETC1,
 * and VBO support through Mesh. The initialized guard turns later detect calls into no-ops. The gl
 * argument must be a usable context when detect runs.
 */
package at.sfk.android.pocket.planets;

import android.opengl.GLU;

import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.tools.ETC1Util;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DeviceCapabilities {
	
	private static final String LOG_CLASS   = "DeviceCapabilities::";
	private static final String LOG_CAPABILITIES_CALCSCREENCOORD = LOG_CLASS + "canCalculateScreenCoordinates";
	
	private static final boolean logClass    				= false;
	
	private static boolean initialized = false;
	public static boolean canCalculateScreenCoordinates = false;
	
	private DeviceCapabilities() {
		;
	}
	
	public static void detect(GL10 gl) {
		if (!initialized) {
			checkCalcScreenCoordinates(gl);
			ETC1Util.supportsETC1 = android.opengl.ETC1Util.isETC1Supported();
			Mesh.autoDetectGlobalVBOSupport(gl);
			initialized = true;				
		}
	}
	
	/**
	 * Reads the current modelview and projection matrices, then projects (1,1,1) into a 100x100
	 * viewport. The flag becomes true only if gluProject returns 1; a GL error or a failed GL11
	 * cast leaves it false.
	 */
	private static void checkCalcScreenCoordinates(GL10 gl) { 
		try {
			 GL11 glHW = (GL11) gl;
			 float[] screenPos = new float[] {0, 0, 0};
			 float[] modelMatrix = new float[16];
			 float[] projectionMatrix = new float[16];
			 int[] viewport = new int[] {0, 0, 100, 100 };

			 glHW.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelMatrix, 0);
			 if (glHW.glGetError() != GL10.GL_NO_ERROR) return;
			 glHW.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
			 if (glHW.glGetError() != GL10.GL_NO_ERROR) return;

			 canCalculateScreenCoordinates = (GLU.gluProject(1f, 1f, 1f, 
					modelMatrix, 0, 
					projectionMatrix, 0, 
					viewport, 0, screenPos, 0) == 1); 
			
		} catch (Exception e) {
			// devices without GL11 support keep the default value
		}
	}

}
