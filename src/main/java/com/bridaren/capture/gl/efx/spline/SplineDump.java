/*
 * Writes a header row and then 256 semicolon-separated rows, one per curve index, to a file named
 * after the spline at the root of external storage. Any earlier file with that name is
 * overwritten.
 */
package com.bridaren.capture.gl.efx.spline;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the four channel curves of a spline to a CSV file on external storage.
 */
public class SplineDump {
    /**
     * Each curve must hold at least 256 entries. Otherwise get(i) throws
     * IndexOutOfBoundsException, which escapes because only IOException is caught.
     */
    public static void dump(Spline sp) {
        File baseFolder = Environment.getExternalStorageDirectory();
        File file = new File(baseFolder, sp.getSplineName() + ".csv");
        try {
            FileWriter fw = new FileWriter(file, false);
            ArrayList<Float> rc = sp.getRedCurve();
            ArrayList<Float> gc = sp.getGreenCurve();
            ArrayList<Float> bc = sp.getBlueCurve();
            ArrayList<Float> cc = sp.getRgbCompositeCurve();

            fw.append("R;G;B;RGB\n");
            for (int i = 0; i < 256; i++) {
                // Each printed value is the curve entry plus its index. For example, an entry of 0
                // at index 128 prints as 128 with %f's six decimals.
                String line = String.format("%f;%f;%f;%f\n", rc.get(i)+i, gc.get(i)+i, bc.get(i)+i, cc.get(i)+i);
                fw.append(line);
            }
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
