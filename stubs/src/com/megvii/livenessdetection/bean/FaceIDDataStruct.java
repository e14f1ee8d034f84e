// Stand-in for the Megvii liveness SDK: the result of a finished detection.
package com.megvii.livenessdetection.bean;

import java.util.HashMap;

public class FaceIDDataStruct {
	public HashMap<String, byte[]> images = new HashMap<String, byte[]>();
	public String delta;
}
