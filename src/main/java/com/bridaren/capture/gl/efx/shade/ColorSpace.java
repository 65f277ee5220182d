/*
 * Holds GLSL function definitions as Java strings for converting colors between sRGB, CIE XYZ with
 * a D65 white, CIELAB and LCh. Each basic block defines one vec4-to-vec4 function that keeps alpha
 * in .a and reuses .r, .g and .b for the three output channels. Each composite block puts the
 * basic blocks it calls ahead of a wrapper function, because GLSL requires a function to be
 * defined before it is called.
 */
package com.bridaren.capture.gl.efx.shade;

public class ColorSpace {
    /**
     * Undoes sRGB gamma per channel, using the linear branch at or below 0.04045, then scales to
     * 0..100 and applies the linear-RGB-to-XYZ matrix. White (1,1,1) linearizes to 1 and scales to
     * 100, giving X = 100 × (0.4124 + 0.3576 + 0.1805) ≈ 95.05, Y = 100 and Z ≈ 108.9, which is
     * the reference white that xyz_to_lab divides by.
     */
    public static String RGB_XYZ_BLOCK = "vec4 rgb_to_xyz(vec4 color) {\n" +
            "        float var_R = (color.r); //R from 0.0 to 1.0\n" +
            "        float var_G = (color.g); //G from 0.0 to 1.0\n" +
            "        float var_B = (color.b); //B from 0.0 to 1.0\n" +
            "\n" +
            "        if (var_R > 0.04045) {\n" +
            "            var_R = pow(((var_R + 0.055) / 1.055), 2.4);\n" +
            "        } else {\n" +
            "            var_R = var_R / 12.92;\n" +
            "        }\n" +
            "        if (var_G > 0.04045) {\n" +
            "            var_G = pow(((var_G + 0.055) / 1.055), 2.4);\n" +
            "        } else {\n" +
            "            var_G = var_G / 12.92;\n" +
            "        }\n" +
            "\n" +
            "        if (var_B > 0.04045) {\n" +
            "            var_B = pow(((var_B + 0.055) / 1.055), 2.4);\n" +
            "        } else {\n" +
            "            var_B = var_B / 12.92;\n" +
            "        }\n" +
            "\n" +
            "        var_R = var_R * 100.0;\n" +
            "        var_G = var_G * 100.0;\n" +
            "        var_B = var_B * 100.0;\n" +
            "\n" +
            "        //Observer. = 2.0°, Illuminant = D65\n" +
            "        float X = var_R * 0.4124 + var_G * 0.3576 + var_B * 0.1805;\n" +
            "        float Y = var_R * 0.2126 + var_G * 0.7152 + var_B * 0.0722;\n" +
            "        float Z = var_R * 0.0193 + var_G * 0.1192 + var_B * 0.9505;\n" +
            "\n" +
            "        return vec4(X, Y, Z, color.a);\n" +
            "    }";

    /**
     * Divides by the D65 reference white, takes the cube root above 0.008856 and uses the linear
     * segment 7.787·v + 16/116 below it, then returns L, a and b in .r, .g and .b. For white all
     * three ratios are about 1, so L = 116 − 16 = 100 and a and b are about 0. For black each
     * ratio becomes 16/116, so L = 0.
     */
    public static String XYZ_LAB_BLOCK = "vec4 xyz_to_lab(vec4 color) {\n" +
            "\n" +
            "        float ref_X = 95.047; //Observer= 2.0°, Illuminant= D65\n" +
            "        float ref_Y = 100.000;\n" +
            "        float ref_Z = 108.883;\n" +
            "\n" +
            "        float var_X = color.r / ref_X;\n" +
            "        float var_Y = color.g / ref_Y;\n" +
            "        float var_Z = color.b / ref_Z;\n" +
            "\n" +
            "        if (var_X > 0.008856) {\n" +
            "            var_X = pow(var_X, (1.0 / 3.0));\n" +
            "        } else {\n" +
            "            var_X = (7.787 * var_X) + (16.0 / 116.0);\n" +
            "        }\n" +
            "        if (var_Y > 0.008856) {\n" +
            "            var_Y = pow(var_Y, (1.0 / 3.0));\n" +
            "        } else {\n" +
            "            var_Y = (7.787 * var_Y) + (16.0 / 116.0);\n" +
            "        }\n" +
            "        if (var_Z > 0.008856) {\n" +
            "            var_Z = pow(var_Z, (1.0 / 3.0));\n" +
            "        } else {\n" +
            "            var_Z = (7.787 * var_Z) + (16.0 / 116.0);\n" +
            "        }\n" +
            "\n" +
            "        float L = (116.0 * var_Y) - 16.0;\n" +
            "        float a = 500.0 * (var_X - var_Y);\n" +
            "        float b = 200.0 * (var_Y - var_Z);\n" +
            "\n" +
            "        return vec4(L, a, b, color.a);\n" +
            "    }";

    /**
     * Reads a from .g and b from .b, because GLSL's two-argument atan acts as atan2, and returns
     * L, chroma and hue in degrees. Positive angles convert directly, and the rest map to 360 −
     * |angle|, so a hue of exactly 0 comes out as 360, the same direction. For example, Lab (50,
     * 0, 20) gives atan(20, 0) = π/2, a hue of 90 and C = 20.
     */
    public static String LAB_LCH_BLOCK = " vec4 lab_to_lch(vec4 color) {\n" +
            "\n" +
            "        const float MPI = 3.14159265359;\n" +
            "\n" +
            "        float var_H = atan(color.b, color.g); //in GLSL this is atan2\n" +
            "\n" +
            "        if (var_H > 0.0) {\n" +
            "            var_H = (var_H / MPI) * 180.0;\n" +
            "        } else {\n" +
            "            var_H = 360.0 - (abs(var_H) / MPI) * 180.0;\n" +
            "        }\n" +
            "\n" +
            "        float C = sqrt(pow(color.g, 2.0) + pow(color.b, 2.0));\n" +
            "        float H = var_H;\n" +
            "\n" +
            "        return vec4(color.r, C, H, color.a);\n" +
            "    }";

    /**
     * This is the inverse of lab_to_lch, taking the hue in degrees from .b and the chroma from .g.
     * The example above maps back to a = cos(90°)·20 = 0 and b = sin(90°)·20 = 20.
     */
    public static String LCH_LAB_BLOCK = "vec4 lch_to_lab(vec4 color) {\n" +
            "        float a = cos(radians(color.b)) * color.g;\n" +
            "        float b = sin(radians(color.b)) * color.g;\n" +
            "\n" +
            "        return vec4(color.r, a, b, color.a);\n" +
            "    }";

    /**
     * This is the inverse of xyz_to_lab. It rebuilds the three ratios from L, a and b, then either
     * cubes each one or undoes the linear segment, testing the cube against the same 0.008856
     * limit. Finally it multiplies by the D65 reference white.
     */
    public static String LAB_XYZ_BLOCK = "vec4 lab_to_xyz(vec4 color) {\n" +
            "        float var_Y = (color.r + 16.0) / 116.0;\n" +
            "        float var_X = color.g / 500.0 + var_Y;\n" +
            "        float var_Z = var_Y - color.b / 200.0;\n" +
            "\n" +
            "        if (pow(var_Y, 3.0) > 0.008856) {\n" +
            "            var_Y = pow(var_Y, 3.0);\n" +
            "        } else {\n" +
            "            var_Y = (var_Y - 16.0 / 116.0) / 7.787;\n" +
            "        }\n" +
            "        if (pow(var_X, 3.0) > 0.008856) {\n" +
            "            var_X = pow(var_X, 3.0);\n" +
            "        } else {\n" +
            "            var_X = (var_X - 16.0 / 116.0) / 7.787;\n" +
            "        }\n" +
            "        if (pow(var_Z, 3.0) > 0.008856) {\n" +
            "            var_Z = pow(var_Z, 3.0);\n" +
            "        } else {\n" +
            "            var_Z = (var_Z - 16.0 / 116.0) / 7.787;\n" +
            "        }\n" +
            "\n" +
            "        float ref_X = 95.047; //Observer= 2.0 degrees, Illuminant= D65\n" +
            "        float ref_Y = 100.000;\n" +
            "        float ref_Z = 108.883;\n" +
            "\n" +
            "        float X = ref_X * var_X;\n" +
            "        float Y = ref_Y * var_Y;\n" +
            "        float Z = ref_Z * var_Z;\n" +
            "\n" +
            "        return vec4(X, Y, Z, color.a);\n" +
            "    }";

    /**
     * Scales XYZ back to 0..1, then applies the XYZ-to-linear-RGB matrix and sRGB gamma. Values at
     * or below 0.0031308, negatives included, take the linear 12.92 branch, so pow only ever
     * receives positive bases. Results are not clamped, so colors outside the sRGB range can come
     * out below 0 or above 1.
     */
    public static String XYZ_RGB_BLOCK = "vec4 xyz_to_rgb(vec4 color) {\n" +
            "        float var_X = color.r / 100.0; //X from 0.0 to  95.047      (Observer = 2.0 degrees, Illuminant = D65);\n" +
            "        float var_Y = color.g / 100.0; //Y from 0.0 to 100.000;\n" +
            "        float var_Z = color.b / 100.0; //Z from 0.0 to 108.883;\n" +
            "\n" +
            "        float var_R = var_X * 3.2406 + var_Y * -1.5372 + var_Z * -0.4986;\n" +
            "        float var_G = var_X * -0.9689 + var_Y * 1.8758 + var_Z * 0.0415;\n" +
            "        float var_B = var_X * 0.0557 + var_Y * -0.2040 + var_Z * 1.0570;\n" +
            "\n" +
            "        if (var_R > 0.0031308) {\n" +
            "            var_R = 1.055 * pow(var_R, (1.0 / 2.4)) - 0.055;\n" +
            "        } else {\n" +
            "            var_R = 12.92 * var_R;\n" +
            "        }\n" +
            "        if (var_G > 0.0031308) {\n" +
            "            var_G = 1.055 * pow(var_G, (1.0 / 2.4)) - 0.055;\n" +
            "        } else {\n" +
            "            var_G = 12.92 * var_G;\n" +
            "        }\n" +
            "        if (var_B > 0.0031308) {\n" +
            "            var_B = 1.055 * pow(var_B, (1.0 / 2.4)) - 0.055;\n" +
            "        } else {\n" +
            "            var_B = 12.92 * var_B;\n" +
            "        }\n" +
            "\n" +
            "        float R = var_R;\n" +
            "        float G = var_G;\n" +
            "        float B = var_B;\n" +
            "\n" +
            "        return vec4(R, G, B, color.a);\n" +
            "    }";

    /**
     * Composite fields must stay declared below the fields they join, because static fields
     * initialize in textual order. This block and RGB_LAB_BLOCK each carry their own copy of
     * rgb_to_xyz and xyz_to_lab. Putting both in one shader would define those functions twice,
     * which GLSL rejects.
     */
    public static String RGB_LCH_BLOCK = RGB_XYZ_BLOCK + "\n" + XYZ_LAB_BLOCK + "\n" + LAB_LCH_BLOCK +
            "\n" +
            "vec4 rgb_to_lch(vec4 color) {\n" +
            "        vec4 xyz = rgb_to_xyz(color);\n" +
            "        vec4 lab = xyz_to_lab(xyz);\n" +
            "        vec4 lch = lab_to_lch(lab);\n" +
            "        return lch;\n" +
            "    }";


    /**
     * Runs the reverse chain from LCh to Lab to XYZ to RGB. It shares lab_to_xyz and xyz_to_rgb
     * with LAB_RGB_BLOCK, so the two cannot go into one shader together.
     */
    public static String LCH_RGB_BLOCK = LCH_LAB_BLOCK + "\n" + LAB_XYZ_BLOCK + "\n" + XYZ_RGB_BLOCK +
            "\n" +
            "vec4 lch_to_rgb(vec4 color) {\n" +
            "        vec4 lab = lch_to_lab(color);\n" +
            "        vec4 xyz = lab_to_xyz(lab);\n" +
            "        vec4 rgb = xyz_to_rgb(xyz);\n" +
            "        return rgb;\n" +
            "    }";


    public static String RGB_LAB_BLOCK = RGB_XYZ_BLOCK + "\n" + XYZ_LAB_BLOCK +
            "\n" +
            "vec4 rgb_to_lab(vec4 color) {\n" +
            "        vec4 xyz = rgb_to_xyz(color);\n" +
            "        vec4 lab = xyz_to_lab(xyz);\n" +
            "        return lab;\n" +
            "    }";

    public static String LAB_RGB_BLOCK = LAB_XYZ_BLOCK + "\n" + XYZ_RGB_BLOCK +
            "\n" +
            "vec4 lab_to_rgb(vec4 color) {\n" +
            "        vec4 xyz = lab_to_xyz(color);\n" +
            "        vec4 rgb = xyz_to_rgb(xyz);\n" +
            "        return rgb;\n" +
            "    }";
}
