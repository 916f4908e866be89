/*
 * Declares a fixed table of numbers as public static members of one class: a long run of int
 * constants with small values from 0 up to 0x49, followed by a set of int arrays. The non-empty
 * arrays hold eight-digit hex values. The class has no methods and never reads its own members, so
 * all lookups happen in the code that names these fields. The int constants are compile-time
 * constants, so javac copies their values into every class that uses them, and changing one here
 * needs those classes rebuilt. The arrays are created once, when the class is initialized, and
 * every reader shares them.
 */
package app.resources;

/**
 * The class is abstract and declares no constructor, so Java gives it an implicit public
 * no-argument constructor that only a subclass can call. It can never be created with new, and
 * since every member is static, callers reach the fields through the class name.
 */
public abstract class StyleableIds {

	/**
	 * ATTR_A0 and ATTR_A2 hold the same value, 0x0c (12). Equal values recur all through this
	 * list, so a number read at run time cannot be traced back to one constant name. Using two
	 * equal constants as case labels in one switch is a compile-time error.
	 */
	public static final int ATTR_A0 = 0x0000000c;
	public static final int ATTR_A2 = 0x0000000c;
	/**
	 * Zero is the most repeated value here: ATTR_A4, ATTR_B1, ATTR_B3, ATTR_C7, ATTR_E3, ATTR_F1,
	 * ATTR_H7 and many later constants are all 0, so a test such as value == 0 is true for every
	 * one of them.
	 */
	public static final int ATTR_A4 = 0x00000000;
	public static final int ATTR_A5 = 0x00000003;
	/**
	 * The uppercase names ending in 6 rise by exactly one per letter. ATTR_A6 is 0x13 (19),
	 * ATTR_B6 is 0x14, and ATTR_Z6, 25 letters later, is 0x2c (44).
	 */
	public static final int ATTR_A6 = 0x00000013;
	/**
	 * At 0x49 (73) this is the largest value among the ATTR constants. It comes first
	 * alphabetically but numerically follows ATTR_z7 (0x48), the end of the lowercase run ending
	 * in 7 that starts at ATTR_a7 (0x2d).
	 */
	public static final int ATTR_A7 = 0x00000049;
	/**
	 * ATTR_B0 continues the run of uppercase letters followed by 0. That run starts at ATTR_A0 =
	 * 0x0c and adds one per letter with no gaps up to ATTR_Z0 = 0x25 (37).
	 */
	public static final int ATTR_B0 = 0x0000000d;
	public static final int ATTR_B1 = 0x00000000;
	public static final int ATTR_B2 = 0x0000000d;
	public static final int ATTR_B3 = 0x00000000;
	public static final int ATTR_B4 = 0x00000001;
	public static final int ATTR_B5 = 0x00000004;
	public static final int ATTR_B6 = 0x00000014;
	public static final int ATTR_C0 = 0x0000000e;
	public static final int ATTR_C1 = 0x00000001;
	public static final int ATTR_C2 = 0x0000000e;
	public static final int ATTR_C3 = 0x00000001;
	public static final int ATTR_C4 = 0x00000002;
	public static final int ATTR_C5 = 0x00000005;
	public static final int ATTR_C6 = 0x00000015;
	public static final int ATTR_C7 = 0x00000000;
	public static final int ATTR_D0 = 0x0000000f;
	public static final int ATTR_D2 = 0x0000000f;
	public static final int ATTR_D4 = 0x00000003;
	public static final int ATTR_D5 = 0x00000006;
	public static final int ATTR_D6 = 0x00000016;
	public static final int ATTR_D7 = 0x00000001;
	public static final int ATTR_E0 = 0x00000010;
	public static final int ATTR_E2 = 0x00000010;
	public static final int ATTR_E3 = 0x00000000;
	/**
	 * ATTR_A4 through ATTR_J4 take the values 0 to 9 in letter order, so ATTR_E4 is 4 and ATTR_J4
	 * is 9. The later names ending in 4 start new counts: ATTR_M4 is 2 and ATTR_S4 is 0.
	 */
	public static final int ATTR_E4 = 0x00000004;
	public static final int ATTR_E5 = 0x00000007;
	public static final int ATTR_E6 = 0x00000017;
	public static final int ATTR_E7 = 0x00000002;
	public static final int ATTR_F0 = 0x00000011;
	public static final int ATTR_F1 = 0x00000000;
	/**
	 * The names ending in 2 rise by one from ATTR_A2 (0x0c) to ATTR_E2 (0x10). ATTR_F2 then jumps
	 * by three to 0x13, and ATTR_J2 starts again at 0, so neighbouring names do not mean
	 * neighbouring values.
	 */
	public static final int ATTR_F2 = 0x00000013;
	public static final int ATTR_F3 = 0x00000001;
	public static final int ATTR_F4 = 0x00000005;
	public static final int ATTR_F5 = 0x00000008;
	public static final int ATTR_F6 = 0x00000018;
	public static final int ATTR_G0 = 0x00000012;
	public static final int ATTR_G2 = 0x00000014;
	public static final int ATTR_G4 = 0x00000006;
	public static final int ATTR_G5 = 0x00000009;
	public static final int ATTR_G6 = 0x00000019;
	public static final int ATTR_H0 = 0x00000013;
	public static final int ATTR_H2 = 0x00000015;
	public static final int ATTR_H4 = 0x00000007;
	public static final int ATTR_H6 = 0x0000001a;
	public static final int ATTR_H7 = 0x00000000;
	public static final int ATTR_I0 = 0x00000014;
	/**
	 * Among the names ending in 3, the value falls back to 0 four times: ATTR_E3, ATTR_I3, ATTR_M3
	 * and ATTR_R3 are each 0. Each is followed by 1, 2 and so on for the next names in that
	 * suffix, ending at ATTR_V3 = 4.
	 */
	public static final int ATTR_I3 = 0x00000000;
	public static final int ATTR_I4 = 0x00000008;
	public static final int ATTR_I6 = 0x0000001b;
	public static final int ATTR_I7 = 0x00000001;
	public static final int ATTR_J0 = 0x00000015;
	public static final int ATTR_J2 = 0x00000000;
	public static final int ATTR_J3 = 0x00000001;
	public static final int ATTR_J4 = 0x00000009;
	public static final int ATTR_J6 = 0x0000001c;
	public static final int ATTR_J7 = 0x00000002;
	/**
	 * ATTR_K = 0 begins a count that adds one per letter up to ATTR_Z = 0x0f (15). That gives 16
	 * names for the 16 values 0 to 15, each used once among these single uppercase letters.
	 */
	public static final int ATTR_K = 0x00000000;
	public static final int ATTR_K0 = 0x00000016;
	public static final int ATTR_K1 = 0x00000000;
	public static final int ATTR_K2 = 0x00000001;
	public static final int ATTR_K3 = 0x00000002;
	public static final int ATTR_K6 = 0x0000001d;
	public static final int ATTR_K7 = 0x00000003;
	public static final int ATTR_L = 0x00000001;
	public static final int ATTR_L0 = 0x00000017;
	public static final int ATTR_L1 = 0x00000001;
	public static final int ATTR_L2 = 0x00000002;
	public static final int ATTR_L6 = 0x0000001e;
	public static final int ATTR_L7 = 0x00000004;
	public static final int ATTR_M = 0x00000002;
	public static final int ATTR_M0 = 0x00000018;
	public static final int ATTR_M1 = 0x00000002;
	public static final int ATTR_M2 = 0x00000003;
	public static final int ATTR_M3 = 0x00000000;
	public static final int ATTR_M4 = 0x00000002;
	public static final int ATTR_M6 = 0x0000001f;
	public static final int ATTR_M7 = 0x00000005;
	public static final int ATTR_N = 0x00000003;
	public static final int ATTR_N0 = 0x00000019;
	public static final int ATTR_N3 = 0x00000001;
	public static final int ATTR_N4 = 0x00000003;
	public static final int ATTR_N6 = 0x00000020;
	public static final int ATTR_N7 = 0x00000006;
	public static final int ATTR_O = 0x00000004;
	public static final int ATTR_O0 = 0x0000001a;
	public static final int ATTR_O2 = 0x00000001;
	public static final int ATTR_O3 = 0x00000002;
	public static final int ATTR_O4 = 0x00000004;
	public static final int ATTR_O6 = 0x00000021;
	public static final int ATTR_O7 = 0x00000007;
	public static final int ATTR_P = 0x00000005;
	public static final int ATTR_P0 = 0x0000001b;
	public static final int ATTR_P2 = 0x00000002;
	public static final int ATTR_P4 = 0x00000005;
	public static final int ATTR_P6 = 0x00000022;
	public static final int ATTR_P7 = 0x00000008;
	public static final int ATTR_Q = 0x00000006;
	public static final int ATTR_Q0 = 0x0000001c;
	public static final int ATTR_Q2 = 0x00000003;
	public static final int ATTR_Q4 = 0x00000006;
	public static final int ATTR_Q6 = 0x00000023;
	public static final int ATTR_R = 0x00000007;
	public static final int ATTR_R0 = 0x0000001d;
	public static final int ATTR_R2 = 0x00000004;
	public static final int ATTR_R3 = 0x00000000;
	/**
	 * ATTR_R5 sets the names ending in 5 back to 0, and from there they form one unbroken count:
	 * ATTR_Z5 is 8, ATTR_a5 goes on at 9, and ATTR_u5 ends at 0x1d (29). That is 30 names for the
	 * 30 values 0 to 29.
	 */
	public static final int ATTR_R5 = 0x00000000;
	public static final int ATTR_R6 = 0x00000024;
	public static final int ATTR_S = 0x00000008;
	public static final int ATTR_S0 = 0x0000001e;
	public static final int ATTR_S2 = 0x00000005;
	public static final int ATTR_S3 = 0x00000001;
	public static final int ATTR_S4 = 0x00000000;
	public static final int ATTR_S5 = 0x00000001;
	public static final int ATTR_S6 = 0x00000025;
	public static final int ATTR_T = 0x00000009;
	public static final int ATTR_T0 = 0x0000001f;
	public static final int ATTR_T2 = 0x00000007;
	public static final int ATTR_T3 = 0x00000002;
	public static final int ATTR_T4 = 0x00000002;
	public static final int ATTR_T5 = 0x00000002;
	public static final int ATTR_T6 = 0x00000026;
	public static final int ATTR_U = 0x0000000a;
	public static final int ATTR_U0 = 0x00000020;
	public static final int ATTR_U2 = 0x00000008;
	public static final int ATTR_U3 = 0x00000003;
	public static final int ATTR_U4 = 0x00000003;
	public static final int ATTR_U5 = 0x00000003;
	public static final int ATTR_U6 = 0x00000027;
	public static final int ATTR_V = 0x0000000b;
	public static final int ATTR_V0 = 0x00000021;
	public static final int ATTR_V2 = 0x00000009;
	public static final int ATTR_V3 = 0x00000004;
	public static final int ATTR_V4 = 0x00000004;
	public static final int ATTR_V5 = 0x00000004;
	public static final int ATTR_V6 = 0x00000028;
	public static final int ATTR_W = 0x0000000c;
	public static final int ATTR_W0 = 0x00000022;
	public static final int ATTR_W2 = 0x0000000a;
	public static final int ATTR_W4 = 0x00000005;
	public static final int ATTR_W5 = 0x00000005;
	public static final int ATTR_W6 = 0x00000029;
	public static final int ATTR_X = 0x0000000d;
	public static final int ATTR_X0 = 0x00000023;
	public static final int ATTR_X4 = 0x00000006;
	public static final int ATTR_X5 = 0x00000006;
	public static final int ATTR_X6 = 0x0000002a;
	public static final int ATTR_Y = 0x0000000e;
	public static final int ATTR_Y0 = 0x00000024;
	public static final int ATTR_Y2 = 0x00000000;
	public static final int ATTR_Y4 = 0x00000007;
	public static final int ATTR_Y5 = 0x00000007;
	public static final int ATTR_Y6 = 0x0000002b;
	public static final int ATTR_Z = 0x0000000f;
	public static final int ATTR_Z0 = 0x00000025;
	public static final int ATTR_Z2 = 0x00000001;
	public static final int ATTR_Z4 = 0x00000008;
	public static final int ATTR_Z5 = 0x00000008;
	public static final int ATTR_Z6 = 0x0000002c;
	public static final int ATTR_a0 = 0x00000010;
	public static final int ATTR_a1 = 0x00000027;
	public static final int ATTR_a3 = 0x00000002;
	public static final int ATTR_a5 = 0x00000009;
	public static final int ATTR_a6 = 0x00000009;
	public static final int ATTR_a7 = 0x0000002d;
	public static final int ATTR_b0 = 0x00000011;
	public static final int ATTR_b1 = 0x00000028;
	public static final int ATTR_b3 = 0x00000003;
	public static final int ATTR_b5 = 0x0000000a;
	public static final int ATTR_b6 = 0x0000000a;
	public static final int ATTR_b7 = 0x0000002e;
	public static final int ATTR_c0 = 0x00000012;
	public static final int ATTR_c1 = 0x00000029;
	public static final int ATTR_c3 = 0x00000004;
	public static final int ATTR_c5 = 0x0000000b;
	public static final int ATTR_c6 = 0x0000000c;
	public static final int ATTR_c7 = 0x0000002f;
	public static final int ATTR_d0 = 0x00000013;
	public static final int ATTR_d3 = 0x00000005;
	public static final int ATTR_d5 = 0x0000000c;
	public static final int ATTR_d6 = 0x0000000e;
	public static final int ATTR_d7 = 0x00000030;
	public static final int ATTR_e0 = 0x00000014;
	public static final int ATTR_e3 = 0x00000006;
	public static final int ATTR_e5 = 0x0000000d;
	public static final int ATTR_e7 = 0x00000031;
	public static final int ATTR_f0 = 0x00000015;
	public static final int ATTR_f3 = 0x00000007;
	public static final int ATTR_f5 = 0x0000000e;
	public static final int ATTR_f6 = 0x00000000;
	public static final int ATTR_f7 = 0x00000032;
	public static final int ATTR_g0 = 0x00000017;
	public static final int ATTR_g1 = 0x00000000;
	public static final int ATTR_g2 = 0x00000000;
	public static final int ATTR_g3 = 0x00000008;
	public static final int ATTR_g5 = 0x0000000f;
	public static final int ATTR_g7 = 0x00000033;
	public static final int ATTR_h1 = 0x00000001;
	public static final int ATTR_h2 = 0x00000001;
	public static final int ATTR_h3 = 0x00000009;
	public static final int ATTR_h5 = 0x00000010;
	/**
	 * ATTR_h6 repeats ATTR_f6's value of 0. The lowercase names ending in 6 from ATTR_i6 onward
	 * then count 1, 2, 3 and so on, up to ATTR_z6 = 0x12 (18).
	 */
	public static final int ATTR_h6 = 0x00000000;
	public static final int ATTR_h7 = 0x00000034;
	public static final int ATTR_i2 = 0x00000002;
	public static final int ATTR_i5 = 0x00000011;
	public static final int ATTR_i6 = 0x00000001;
	public static final int ATTR_i7 = 0x00000035;
	public static final int ATTR_j1 = 0x00000000;
	public static final int ATTR_j2 = 0x00000003;
	public static final int ATTR_j5 = 0x00000012;
	public static final int ATTR_j6 = 0x00000002;
	public static final int ATTR_j7 = 0x00000036;
	public static final int ATTR_k1 = 0x00000001;
	public static final int ATTR_k2 = 0x00000004;
	public static final int ATTR_k3 = 0x00000000;
	public static final int ATTR_k5 = 0x00000013;
	public static final int ATTR_k6 = 0x00000003;
	public static final int ATTR_k7 = 0x00000037;
	/**
	 * ATTR_l starts a new count at 0 that rises by one through ATTR_t = 8. ATTR_w then starts
	 * again at 0, giving ATTR_x = 1 and ATTR_y = 2.
	 */
	public static final int ATTR_l = 0x00000000;
	public static final int ATTR_l0 = 0x00000000;
	public static final int ATTR_l1 = 0x00000002;
	public static final int ATTR_l2 = 0x00000005;
	public static final int ATTR_l3 = 0x00000001;
	public static final int ATTR_l5 = 0x00000014;
	public static final int ATTR_l6 = 0x00000004;
	public static final int ATTR_l7 = 0x00000038;
	public static final int ATTR_m = 0x00000001;
	public static final int ATTR_m2 = 0x00000006;
	public static final int ATTR_m3 = 0x00000002;
	public static final int ATTR_m5 = 0x00000015;
	public static final int ATTR_m6 = 0x00000005;
	public static final int ATTR_m7 = 0x00000039;
	public static final int ATTR_n = 0x00000002;
	public static final int ATTR_n3 = 0x00000003;
	public static final int ATTR_n5 = 0x00000016;
	public static final int ATTR_n6 = 0x00000006;
	public static final int ATTR_n7 = 0x0000003a;
	public static final int ATTR_o = 0x00000003;
	public static final int ATTR_o0 = 0x00000000;
	public static final int ATTR_o2 = 0x00000000;
	public static final int ATTR_o3 = 0x00000004;
	public static final int ATTR_o5 = 0x00000017;
	public static final int ATTR_o6 = 0x00000007;
	public static final int ATTR_o7 = 0x0000003b;
	public static final int ATTR_p = 0x00000004;
	public static final int ATTR_p0 = 0x00000001;
	public static final int ATTR_p2 = 0x00000001;
	public static final int ATTR_p3 = 0x00000006;
	public static final int ATTR_p4 = 0x00000000;
	public static final int ATTR_p5 = 0x00000018;
	public static final int ATTR_p6 = 0x00000008;
	public static final int ATTR_p7 = 0x0000003c;
	public static final int ATTR_q = 0x00000005;
	public static final int ATTR_q0 = 0x00000002;
	public static final int ATTR_q2 = 0x00000002;
	public static final int ATTR_q3 = 0x00000007;
	public static final int ATTR_q5 = 0x00000019;
	public static final int ATTR_q6 = 0x00000009;
	public static final int ATTR_q7 = 0x0000003d;
	public static final int ATTR_r = 0x00000006;
	public static final int ATTR_r0 = 0x00000003;
	public static final int ATTR_r2 = 0x00000003;
	public static final int ATTR_r3 = 0x00000008;
	public static final int ATTR_r5 = 0x0000001a;
	public static final int ATTR_r6 = 0x0000000a;
	public static final int ATTR_r7 = 0x00000040;
	public static final int ATTR_s = 0x00000007;
	public static final int ATTR_s0 = 0x00000004;
	public static final int ATTR_s2 = 0x00000004;
	public static final int ATTR_s3 = 0x00000009;
	public static final int ATTR_s5 = 0x0000001b;
	public static final int ATTR_s6 = 0x0000000b;
	public static final int ATTR_s7 = 0x00000041;
	public static final int ATTR_t = 0x00000008;
	public static final int ATTR_t0 = 0x00000005;
	public static final int ATTR_t2 = 0x00000005;
	public static final int ATTR_t3 = 0x0000000a;
	public static final int ATTR_t4 = 0x00000000;
	public static final int ATTR_t5 = 0x0000001c;
	public static final int ATTR_t6 = 0x0000000c;
	public static final int ATTR_t7 = 0x00000042;
	public static final int ATTR_u0 = 0x00000006;
	public static final int ATTR_u2 = 0x00000006;
	public static final int ATTR_u5 = 0x0000001d;
	public static final int ATTR_u6 = 0x0000000d;
	public static final int ATTR_u7 = 0x00000043;
	public static final int ATTR_v0 = 0x00000007;
	public static final int ATTR_v2 = 0x00000007;
	public static final int ATTR_v6 = 0x0000000e;
	public static final int ATTR_v7 = 0x00000044;
	public static final int ATTR_w = 0x00000000;
	public static final int ATTR_w0 = 0x00000008;
	public static final int ATTR_w2 = 0x00000008;
	public static final int ATTR_w3 = 0x00000000;
	public static final int ATTR_w4 = 0x00000000;
	public static final int ATTR_w6 = 0x0000000f;
	public static final int ATTR_w7 = 0x00000045;
	public static final int ATTR_x = 0x00000001;
	public static final int ATTR_x0 = 0x00000009;
	public static final int ATTR_x2 = 0x00000009;
	public static final int ATTR_x3 = 0x00000001;
	public static final int ATTR_x5 = 0x00000000;
	public static final int ATTR_x6 = 0x00000010;
	public static final int ATTR_x7 = 0x00000046;
	public static final int ATTR_y = 0x00000002;
	public static final int ATTR_y0 = 0x0000000a;
	public static final int ATTR_y2 = 0x0000000a;
	public static final int ATTR_y3 = 0x00000002;
	public static final int ATTR_y5 = 0x00000001;
	public static final int ATTR_y6 = 0x00000011;
	public static final int ATTR_y7 = 0x00000047;
	public static final int ATTR_z0 = 0x0000000b;
	public static final int ATTR_z2 = 0x0000000b;
	public static final int ATTR_z3 = 0x00000003;
	public static final int ATTR_z5 = 0x00000002;
	public static final int ATTR_z6 = 0x00000012;
	public static final int ATTR_z7 = 0x00000048;
	/**
	 * STYLEABLE_a holds 29 values in rising order, so its valid indexes are 0 to 28, and reading
	 * index 29 throws ArrayIndexOutOfBoundsException. Reading an ATTR constant does not make Java
	 * initialize this class, but the first read of any array field does, and that builds every
	 * array at once. The field is final, but the array it points to is not, so STYLEABLE_a[0] = 0
	 * compiles and changes the value for every reader.
	 */
	public static final int[] STYLEABLE_a = new int[] {0x7f030053,0x7f03005a,0x7f03005b,0x7f03014b,0x7f03014c,
		0x7f03014d,0x7f03014e,0x7f03014f,0x7f030150,0x7f030188,0x7f0301a3,0x7f0301a4,0x7f0301c9,
		0x7f030253,0x7f03025b,0x7f030261,0x7f030262,0x7f030266,0x7f03027a,0x7f030293,0x7f03031c,
		0x7f0303a1,0x7f0303d8,0x7f0303eb,0x7f0303ec,0x7f030481,0x7f030485,0x7f030514,0x7f030522};
	/**
	 * This array has one element. The same value is also the first element of STYLEABLE_v1,
	 * STYLEABLE_a2 and STYLEABLE_i4, but each field points to its own separate array object.
	 */
	public static final int[] STYLEABLE_b = new int[] {0x010100b3};
	public static final int[] STYLEABLE_c = new int[] {0x0101013f};
	/**
	 * This array is empty: its length is 0, a loop over it runs zero times, and any index, even 0,
	 * throws ArrayIndexOutOfBoundsException. STYLEABLE_z is empty in the same way.
	 */
	public static final int[] STYLEABLE_d = new int[] {};
	/**
	 * Six values. Five of them (0x7f030053, 0x7f03005a, 0x7f030253, 0x7f030485, 0x7f030522) also
	 * appear in STYLEABLE_a, but at other positions. For example, 0x7f030253 is at index 3 here
	 * and at index 13 in STYLEABLE_a.
	 */
	public static final int[] STYLEABLE_e = new int[] {0x7f030053,0x7f03005a,0x7f0300f6,0x7f030253,
		0x7f030485,0x7f030522};
	public static final int[] STYLEABLE_f = new int[] {0x7f0301e8,0x7f030281};
	public static final int[] STYLEABLE_g = new int[] {0x010100f2,0x7f03009e,0x7f0300a1,0x7f030311,
		0x7f030312,0x7f03039d,0x7f030436,0x7f03044b};
	/**
	 * Holds the same six values in the same order as STYLEABLE_J5. The two fields still point to
	 * different arrays, so STYLEABLE_h == STYLEABLE_J5 is false and writing into one leaves the
	 * other unchanged.
	 */
	public static final int[] STYLEABLE_h = new int[] {0x0101011c,0x01010194,0x01010195,0x01010196,
		0x0101030c,0x0101030d};
	/**
	 * 0x01010199 is the last element of this array (index 1), the first element of STYLEABLE_j
	 * (index 0) and the only element of STYLEABLE_K5. A position found in one array does not find
	 * the same value in another.
	 */
	public static final int[] STYLEABLE_i = new int[] {0x010100d0,0x01010199};
	public static final int[] STYLEABLE_j = new int[] {0x01010199,0x01010449,0x0101044a,0x0101044b};
	public static final int[] STYLEABLE_k = new int[] {0x010100d4,0x0101048f,0x01010540,0x7f0301c9,
		0x7f0301e9,0x7f030306,0x7f030307,0x7f030308,0x7f030477};
	public static final int[] STYLEABLE_u = new int[] {0x7f03046e,0x7f03046f,0x7f030473,0x7f030474};
	public static final int[] STYLEABLE_v = new int[] {0x7f030301,0x7f030302,0x7f030303};
	public static final int[] STYLEABLE_z = new int[] {};
	public static final int[] STYLEABLE_A = new int[] {0x01010119,0x7f030462,0x7f030511,0x7f030512};
	public static final int[] STYLEABLE_B = new int[] {0x01010142,0x7f03050b,0x7f03050c,0x7f03050d};
	/**
	 * Seven values, all below 0x7f000000 and in rising order. 0x01010034 is the first element
	 * here, and also of STYLEABLE_D, STYLEABLE_n0, STYLEABLE_L3, STYLEABLE_x4, STYLEABLE_y4,
	 * STYLEABLE_B7 and STYLEABLE_G7.
	 */
	public static final int[] STYLEABLE_C = new int[] {0x01010034,0x0101016d,0x0101016e,0x0101016f,
		0x01010170,0x01010392,0x01010393};
	/**
	 * 22 values, indexes 0 to 21. The one value below 0x7f000000 comes first, and the rest follow
	 * in rising order.
	 */
	public static final int[] STYLEABLE_D = new int[] {0x01010034,0x7f03004c,0x7f03004d,0x7f03004e,
		0x7f03004f,0x7f030050,0x7f0301b3,0x7f0301b4,0x7f0301b5,0x7f0301b6,0x7f0301b8,0x7f0301b9,
		0x7f0301ba,0x7f0301bb,0x7f0301cd,0x7f03020b,0x7f030231,0x7f03023a,0x7f0302b1,0x7f03030a,
		0x7f0304b6,0x7f0304ed};
	/**
	 * At 127 values (indexes 0 to 126), this is the longest array here. It starts with two values
	 * below 0x7f000000, and the rest follow in rising order. The run from 0x7f030002 to 0x7f030022
	 * skips 0x7f03000f, so each entry after that point sits one index lower than counting from
	 * 0x7f030002 would suggest. For example, 0x7f030010 is at index 15, not 16.
	 */
	public static final int[] STYLEABLE_E = new int[] {0x01010057,0x010100ae,0x7f030002,0x7f030003,
		0x7f030004,0x7f030005,0x7f030006,0x7f030007,0x7f030008,0x7f030009,0x7f03000a,0x7f03000b,
		0x7f03000c,0x7f03000d,0x7f03000e,0x7f030010,0x7f030011,0x7f030012,0x7f030013,0x7f030014,
		0x7f030015,0x7f030016,0x7f030017,0x7f030018,0x7f030019,0x7f03001a,0x7f03001b,0x7f03001c,
		0x7f03001d,0x7f03001e,0x7f03001f,0x7f030020,0x7f030021,0x7f030022,0x7f030028,0x7f03002f,
		0x7f030030,0x7f030031,0x7f030032,0x7f03004a,0x7f030083,0x7f030096,0x7f030097,0x7f030098,
		0x7f030099,0x7f03009a,0x7f0300a3,0x7f0300a4,0x7f0300c0,0x7f0300cb,0x7f030103,0x7f030104,
		0x7f030105,0x7f030107,0x7f030108,0x7f030109,0x7f03010a,0x7f030123,0x7f030125,0x7f03013b,
		0x7f03015a,0x7f03019a,0x7f03019f,0x7f0301a0,0x7f0301a9,0x7f0301ae,0x7f0301c0,0x7f0301c1,
		0x7f0301c5,0x7f0301c6,0x7f0301c8,0x7f030261,0x7f030274,0x7f03030d,0x7f03030e,0x7f03030f,
		0x7f030310,0x7f030313,0x7f030314,0x7f030315,0x7f030316,0x7f030317,0x7f030318,0x7f030319,
		0x7f03031a,0x7f03031b,0x7f0303bf,0x7f0303c0,0x7f0303c1,0x7f0303d7,0x7f0303d9,0x7f0303f3,
		0x7f0303f5,0x7f0303f6,0x7f0303f7,0x7f030410,0x7f030415,0x7f030417,0x7f030418,0x7f030456,
		0x7f030457,0x7f030491,0x7f0304cd,0x7f0304cf,0x7f0304d0,0x7f0304d1,0x7f0304d3,0x7f0304d4,
		0x7f0304d5,0x7f0304d6,0x7f0304e1,0x7f0304e2,0x7f030525,0x7f030526,0x7f030528,0x7f030529,
		0x7f030551,0x7f030560,0x7f030561,0x7f030562,0x7f030563,0x7f030564,0x7f030565,0x7f030566,
		0x7f030567,0x7f030568,0x7f030569};
	/**
	 * 27 values (indexes 0 to 26), none of them below 0x7f000000.
	 */
	public static final int[] STYLEABLE_F = new int[] {0x7f030048,0x7f030054,0x7f03005e,0x7f03005f,
		0x7f030060,0x7f030061,0x7f030062,0x7f030064,0x7f030065,0x7f030066,0x7f030067,0x7f030068,
		0x7f030069,0x7f03006a,0x7f03006b,0x7f03006c,0x7f03006d,0x7f03006e,0x7f030263,0x7f030264,
		0x7f0302b0,0x7f030356,0x7f03035b,0x7f0303a8,0x7f0303aa,0x7f03054f,0x7f030550};
	public static final int[] STYLEABLE_G = new int[] {0x01010139,0x7f030258,0x7f03027b,0x7f030280,
		0x7f030365,0x7f03042a,0x7f03042c,0x7f030531,0x7f030534,0x7f03053b};
	/**
	 * 17 values, indexes 0 to 16.
	 */
	public static final int[] STYLEABLE_H = new int[] {0x7f03002d,0x7f03005c,0x7f0301c9,0x7f0301fb,
		0x7f0301fc,0x7f0301fd,0x7f0301fe,0x7f0301ff,0x7f030200,0x7f030201,0x7f03025c,0x7f030360,
		0x7f0303a0,0x7f0303b7,0x7f0303b9,0x7f0303ba,0x7f030401};
	public static final int[] STYLEABLE_I = new int[] {0x01010140,0x7f030141,0x7f03028d,0x7f03041c,
		0x7f030424};
	/**
	 * 24 values. Its first five entries, 0x0101011f through 0x7f030075, are the same as the first
	 * five of STYLEABLE_L4. From index 5 on the two arrays differ.
	 */
	public static final int[] STYLEABLE_J = new int[] {0x0101011f,0x01010120,0x01010440,0x7f03005c,
		0x7f030075,0x7f030076,0x7f030077,0x7f030078,0x7f030079,0x7f03007b,0x7f03007c,0x7f03007d,
		0x7f03007e,0x7f030242,0x7f030321,0x7f030322,0x7f030323,0x7f0303b7,0x7f0303b9,0x7f0303ba,
		0x7f0303be,0x7f03041c,0x7f030424,0x7f030429};
	public static final int[] STYLEABLE_h0 = new int[] {0x7f030038};
	public static final int[] STYLEABLE_i0 = new int[] {0x7f0303f2,0x7f030427};
	public static final int[] STYLEABLE_j0 = new int[] {0x0101013f,0x01010140,0x7f0300a7,0x7f0300a8,
		0x7f0300a9,0x7f0300ab,0x7f0300ac,0x7f0300ad,0x7f030151,0x7f030152,0x7f030154,0x7f030155,
		0x7f030157};
	public static final int[] STYLEABLE_k0 = new int[] {0x7f0300af,0x7f0300b0,0x7f0300b1,0x7f0300b2,
		0x7f0300b3,0x7f0300b4,0x7f0300b5,0x7f0300b6,0x7f0300b7,0x7f0300b8,0x7f0300b9};
	public static final int[] STYLEABLE_m0 = new int[] {0x01010108,0x7f0300bd,0x7f0300be,0x7f0300bf};
	/**
	 * 42 values. The first seven are below 0x7f000000, and the rest rise from 0x7f0300c3 to
	 * 0x7f0304f2.
	 */
	public static final int[] STYLEABLE_n0 = new int[] {0x01010034,0x01010095,0x01010098,0x010100ab,
		0x0101011f,0x0101014f,0x010101e5,0x7f0300c3,0x7f0300c4,0x7f0300c8,0x7f0300c9,0x7f0300cc,
		0x7f0300cd,0x7f0300ce,0x7f0300d0,0x7f0300d1,0x7f0300d2,0x7f0300d3,0x7f0300d4,0x7f0300d5,
		0x7f0300d6,0x7f0300db,0x7f0300dc,0x7f0300dd,0x7f0300df,0x7f0300ef,0x7f0300f0,0x7f0300f1,
		0x7f0300f2,0x7f0300f3,0x7f0300f4,0x7f0300f5,0x7f0301db,0x7f030259,0x7f030267,0x7f03026c,
		0x7f030403,0x7f03041c,0x7f030424,0x7f030432,0x7f0304e3,0x7f0304f2};
	public static final int[] STYLEABLE_d1 = new int[] {0x7f0300c2,0x7f0300d7,0x7f0300d8,0x7f0300d9,
		0x7f030419,0x7f03044c,0x7f03044e};
	public static final int[] STYLEABLE_e1 = new int[] {0x7f03027c,0x7f03027e,0x7f03027f};
	public static final int[] STYLEABLE_f1 = new int[] {0x7f0300eb,0x7f0300ee};
	public static final int[] STYLEABLE_i1 = new int[] {0x7f0300ec,0x7f030340,0x7f03041a};
	public static final int[] STYLEABLE_m1 = new int[] {0x7f0300fa,0x7f0300fb,0x7f0300fc,0x7f030158,
		0x7f0301eb,0x7f0301ec,0x7f0301ed,0x7f0301ee,0x7f0301ef,0x7f0301f0,0x7f0301f1,0x7f0301f2,
		0x7f0301fa,0x7f03023c,0x7f03035a,0x7f03040a,0x7f03040c,0x7f030478,0x7f030514,0x7f030516,
		0x7f030517,0x7f03051e,0x7f030521,0x7f030524};
	public static final int[] STYLEABLE_n1 = new int[] {0x7f0302bb,0x7f0302bc};
	public static final int[] STYLEABLE_o1 = new int[] {0x010101a5,0x0101031f,0x01010647,0x7f030039,
		0x7f0302ac};
	public static final int[] STYLEABLE_p1 = new int[] {0x01010107,0x7f03009b,0x7f0300a5,0x7f0300a6};
	/**
	 * 124 values, indexes 0 to 123. STYLEABLE_r1, STYLEABLE_t1 and STYLEABLE_Y1 list many of the
	 * same values, but each adds or leaves out a few, so the same value can sit at a different
	 * index in each.
	 */
	public static final int[] STYLEABLE_q1 = new int[] {0x010100c4,0x010100d0,0x010100dc,0x010100f4,
		0x010100f5,0x010100f7,0x010100f8,0x010100f9,0x010100fa,0x0101011f,0x01010120,0x0101013f,
		0x01010140,0x0101031f,0x01010320,0x01010321,0x01010322,0x01010323,0x01010324,0x01010325,
		0x01010326,0x01010327,0x01010328,0x010103b5,0x010103b6,0x010103fa,0x01010440,0x7f03003d,
		0x7f030040,0x7f030070,0x7f030071,0x7f030072,0x7f0300bb,0x7f030146,0x7f030147,0x7f0301b2,
		0x7f03021d,0x7f03021e,0x7f03021f,0x7f030220,0x7f030221,0x7f030222,0x7f030223,0x7f030224,
		0x7f030225,0x7f030226,0x7f030227,0x7f030228,0x7f030229,0x7f03022b,0x7f03022c,0x7f03022d,
		0x7f03022e,0x7f03022f,0x7f03024f,0x7f0302bd,0x7f0302be,0x7f0302bf,0x7f0302c0,0x7f0302c1,
		0x7f0302c2,0x7f0302c3,0x7f0302c4,0x7f0302c5,0x7f0302c6,0x7f0302c7,0x7f0302c8,0x7f0302c9,
		0x7f0302ca,0x7f0302cb,0x7f0302cc,0x7f0302cd,0x7f0302ce,0x7f0302cf,0x7f0302d0,0x7f0302d1,
		0x7f0302d2,0x7f0302d3,0x7f0302d4,0x7f0302d5,0x7f0302d6,0x7f0302d7,0x7f0302d8,0x7f0302d9,
		0x7f0302da,0x7f0302db,0x7f0302dc,0x7f0302dd,0x7f0302de,0x7f0302df,0x7f0302e0,0x7f0302e1,
		0x7f0302e2,0x7f0302e3,0x7f0302e4,0x7f0302e5,0x7f0302e6,0x7f0302e7,0x7f0302e8,0x7f0302e9,
		0x7f0302ea,0x7f0302ec,0x7f0302ed,0x7f0302f1,0x7f0302f2,0x7f0302f3,0x7f0302f4,0x7f0302f5,
		0x7f0302f6,0x7f0302f7,0x7f0302fa,0x7f030305,0x7f030397,0x7f030398,0x7f0303c7,0x7f0303cf,
		0x7f0303d5,0x7f0303ed,0x7f0303ee,0x7f0303ef,0x7f03053e,0x7f030540,0x7f030542,0x7f030556};
	/**
	 * 115 values, indexes 0 to 114. The 25 values below 0x7f000000 come first.
	 */
	public static final int[] STYLEABLE_r1 = new int[] {0x010100c4,0x010100d5,0x010100d6,0x010100d7,
		0x010100d8,0x010100d9,0x010100dc,0x010100f4,0x010100f5,0x010100f6,0x010100f7,0x010100f8,
		0x010100f9,0x010100fa,0x0101011f,0x01010120,0x0101013f,0x01010140,0x010103b3,0x010103b4,
		0x010103b5,0x010103b6,0x01010440,0x0101053b,0x0101053c,0x7f030070,0x7f030071,0x7f030072,
		0x7f0300bb,0x7f0300e3,0x7f0300e4,0x7f0300e5,0x7f0300e6,0x7f0300e7,0x7f030143,0x7f030146,
		0x7f030147,0x7f03021d,0x7f03021e,0x7f03021f,0x7f030220,0x7f030221,0x7f030222,0x7f030223,
		0x7f030224,0x7f030225,0x7f030226,0x7f030227,0x7f030228,0x7f030229,0x7f03022b,0x7f03022c,
		0x7f03022d,0x7f03022e,0x7f03022f,0x7f03024f,0x7f0302b4,0x7f0302bd,0x7f0302be,0x7f0302bf,
		0x7f0302c0,0x7f0302c1,0x7f0302c2,0x7f0302c3,0x7f0302c4,0x7f0302c5,0x7f0302c6,0x7f0302c7,
		0x7f0302c8,0x7f0302c9,0x7f0302ca,0x7f0302cb,0x7f0302cc,0x7f0302cd,0x7f0302ce,0x7f0302cf,
		0x7f0302d0,0x7f0302d1,0x7f0302d2,0x7f0302d3,0x7f0302d4,0x7f0302d5,0x7f0302d6,0x7f0302d7,
		0x7f0302d8,0x7f0302d9,0x7f0302da,0x7f0302db,0x7f0302dc,0x7f0302dd,0x7f0302de,0x7f0302df,
		0x7f0302e0,0x7f0302e1,0x7f0302e2,0x7f0302e3,0x7f0302e4,0x7f0302e5,0x7f0302e6,0x7f0302e7,
		0x7f0302e8,0x7f0302e9,0x7f0302ea,0x7f0302ec,0x7f0302ed,0x7f0302f1,0x7f0302f2,0x7f0302f3,
		0x7f0302f4,0x7f0302f5,0x7f0302f6,0x7f0302f7,0x7f0302fa,0x7f0302ff,0x7f030305};
	public static final int[] STYLEABLE_s1 = new int[] {0x7f030149,0x7f0303d4};
	/**
	 * 123 values. It adds 0x010101b5 and 0x010101b6 compared with STYLEABLE_q1, which moves later
	 * values along. For example, 0x01010320 is at index 14 in STYLEABLE_q1 but at index 16 here.
	 */
	public static final int[] STYLEABLE_t1 = new int[] {0x010100c4,0x010100d0,0x010100dc,0x010100f4,
		0x010100f5,0x010100f7,0x010100f8,0x010100f9,0x010100fa,0x0101011f,0x01010120,0x0101013f,
		0x01010140,0x010101b5,0x010101b6,0x0101031f,0x01010320,0x01010321,0x01010322,0x01010323,
		0x01010324,0x01010325,0x01010326,0x01010327,0x01010328,0x010103b5,0x010103b6,0x010103fa,
		0x01010440,0x7f03003d,0x7f030040,0x7f030070,0x7f030071,0x7f030072,0x7f0300bb,0x7f030142,
		0x7f030146,0x7f030147,0x7f030199,0x7f0301b2,0x7f03021d,0x7f03021e,0x7f03021f,0x7f030220,
		0x7f030221,0x7f030222,0x7f030223,0x7f030224,0x7f030225,0x7f030226,0x7f030227,0x7f030228,
		0x7f030229,0x7f03022b,0x7f03022c,0x7f03022d,0x7f03022e,0x7f03022f,0x7f03024f,0x7f0302bd,
		0x7f0302be,0x7f0302bf,0x7f0302c0,0x7f0302c1,0x7f0302c2,0x7f0302c3,0x7f0302c4,0x7f0302c5,
		0x7f0302c6,0x7f0302c7,0x7f0302c8,0x7f0302c9,0x7f0302ca,0x7f0302cb,0x7f0302cc,0x7f0302cd,
		0x7f0302ce,0x7f0302d0,0x7f0302d1,0x7f0302d2,0x7f0302d3,0x7f0302d4,0x7f0302d5,0x7f0302d6,
		0x7f0302d7,0x7f0302d8,0x7f0302d9,0x7f0302da,0x7f0302db,0x7f0302dc,0x7f0302dd,0x7f0302de,
		0x7f0302df,0x7f0302e0,0x7f0302e1,0x7f0302e2,0x7f0302e3,0x7f0302e4,0x7f0302e5,0x7f0302e7,
		0x7f0302e8,0x7f0302e9,0x7f0302ea,0x7f0302ec,0x7f0302ed,0x7f0302f1,0x7f0302f2,0x7f0302f3,
		0x7f0302f4,0x7f0302f5,0x7f0302f6,0x7f0302f7,0x7f0302fa,0x7f030305,0x7f030397,0x7f030398,
		0x7f0303c7,0x7f0303cf,0x7f0303d5,0x7f0303ef,0x7f03046c,0x7f030540,0x7f030542};
	public static final int[] STYLEABLE_u1 = new int[] {0x7f0302ab,0x7f030476};
	public static final int[] STYLEABLE_v1 = new int[] {0x010100b3,0x7f0302b8,0x7f0302b9,0x7f0302ba,
		0x7f0302eb,0x7f0302f8,0x7f0302f9};
	public static final int[] STYLEABLE_w1 = new int[] {0x7f030047,0x7f030182,0x7f030183,0x7f030184,
		0x7f030185,0x7f030186,0x7f030187,0x7f030189,0x7f03018a,0x7f03018b,0x7f030362};
	public static final int[] STYLEABLE_x1 = new int[] {0x7f030045,0x7f030046,0x7f03006f,0x7f030102,
		0x7f0301b7,0x7f030241,0x7f030455,0x7f0304f8};
	public static final int[] STYLEABLE_y1 = new int[] {0x7f0301c9};
	public static final int[] STYLEABLE_z1 = new int[] {0x7f0300f9,0x7f0301c9,0x7f0301f3,0x7f0301f4,
		0x7f030259,0x7f030432,0x7f030437};
	public static final int[] STYLEABLE_A1 = new int[] {0x7f030073,0x7f030074};
	/**
	 * 17 values. The one value below 0x7f000000 comes first, and the rest follow in rising order.
	 */
	public static final int[] STYLEABLE_D1 = new int[] {0x0101000e,0x7f03005c,0x7f03005d,0x7f030082,
		0x7f0301c9,0x7f0301db,0x7f030202,0x7f030203,0x7f030259,0x7f030265,0x7f030358,0x7f0303e9,
		0x7f030403,0x7f03041c,0x7f030424,0x7f030432,0x7f03054a};
	public static final int[] STYLEABLE_E1 = new int[] {0x7f030073};
	public static final int[] STYLEABLE_G1 = new int[] {0x7f03029e,0x7f03030b};
	public static final int[] STYLEABLE_H1 = new int[] {0x7f030232,0x7f030233,0x7f030234,0x7f030235,
		0x7f030236,0x7f030237,0x7f030238};
	public static final int[] STYLEABLE_I1 = new int[] {0x01010532,0x01010533,0x0101053f,0x0101056f,
		0x01010570,0x7f030230,0x7f030239,0x7f03023a,0x7f03023b,0x7f030547};
	public static final int[] STYLEABLE_J1 = new int[] {0x01010109,0x01010200,0x7f03023e};
	/**
	 * STYLEABLE_N1 and STYLEABLE_O1 differ only by the middle value 0x010100d0. As a result,
	 * 0x010100d1 is at index 2 here but at index 1 in STYLEABLE_O1, where index 2 is already past
	 * the end.
	 */
	public static final int[] STYLEABLE_N1 = new int[] {0x01010003,0x010100d0,0x010100d1};
	public static final int[] STYLEABLE_O1 = new int[] {0x01010003,0x010100d1};
	public static final int[] STYLEABLE_P1 = new int[] {0x0101019d,0x0101019e,0x010101a1,0x010101a2,
		0x010101a3,0x010101a4,0x01010201,0x0101020b,0x01010510,0x01010511,0x01010512,0x01010513};
	public static final int[] STYLEABLE_Q1 = new int[] {0x010101a5,0x01010514};
	public static final int[] STYLEABLE_R1 = new int[] {0x7f03003b,0x7f03007f,0x7f030095,0x7f030159,
		0x7f03017d,0x7f030275,0x7f030276,0x7f030277,0x7f030278,0x7f0303b5,0x7f030405,0x7f030406,
		0x7f030407,0x7f030558};
	public static final int[] STYLEABLE_S1 = new int[] {0x7f030321,0x7f030322,0x7f030323,0x7f0303b7,
		0x7f0303b9,0x7f0303ba,0x7f0303bc,0x7f0303be};
	/**
	 * 19 values, indexes 0 to 18. It starts with the twelve values below 0x7f000000.
	 */
	public static final int[] STYLEABLE_T1 = new int[] {0x0101031f,0x01010320,0x01010321,0x01010322,
		0x01010323,0x01010324,0x01010325,0x01010326,0x01010327,0x01010328,0x010103fa,0x01010440,
		0x7f030181,0x7f030240,0x7f030397,0x7f030399,0x7f03053e,0x7f030540,0x7f030542};
	/**
	 * STYLEABLE_U1 and STYLEABLE_W1 both hold 21 values and agree on the first 16. At index 16, U1
	 * has 0x7f03055a while W1 has 0x7f030559, which pushes 0x7f03055a to index 17 in W1. U1 ends
	 * with 0x7f03055e and W1 with 0x7f03055d.
	 */
	public static final int[] STYLEABLE_U1 = new int[] {0x0101031f,0x01010322,0x01010323,0x01010324,
		0x01010325,0x01010326,0x01010327,0x01010328,0x010103fa,0x01010440,0x7f030181,0x7f030240,
		0x7f030397,0x7f030399,0x7f030540,0x7f030542,0x7f03055a,0x7f03055b,0x7f03055c,0x7f03055d,
		0x7f03055e};
	public static final int[] STYLEABLE_V1 = new int[] {0x7f030181,0x7f0301b2,0x7f030240,0x7f0302a9,
		0x7f030399,0x7f0303c7,0x7f0303c9,0x7f0303ca,0x7f0303cb,0x7f0303cc,0x7f03044f,0x7f030540};
	public static final int[] STYLEABLE_W1 = new int[] {0x0101031f,0x01010322,0x01010323,0x01010324,
		0x01010325,0x01010326,0x01010327,0x01010328,0x010103fa,0x01010440,0x7f030181,0x7f030240,
		0x7f030397,0x7f030399,0x7f030540,0x7f030542,0x7f030559,0x7f03055a,0x7f03055b,0x7f03055c,
		0x7f03055d};
	public static final int[] STYLEABLE_X1 = new int[] {0x7f030240,0x7f030399,0x7f03039a,0x7f03039b,
		0x7f0303ab,0x7f0303ad,0x7f0303ae,0x7f030544,0x7f030545,0x7f030546,0x7f030553,0x7f030554,
		0x7f030555};
	public static final int[] STYLEABLE_Y1 = new int[] {0x010100c4,0x010100f4,0x010100f5,0x010100f7,
		0x010100f8,0x010100f9,0x010100fa,0x010103b5,0x010103b6,0x7f030070,0x7f030071,0x7f030072,
		0x7f0300bb,0x7f030146,0x7f030147,0x7f03024f,0x7f0302bd,0x7f0302be,0x7f0302bf,0x7f0302c0,
		0x7f0302c1,0x7f0302c2,0x7f0302c3,0x7f0302c4,0x7f0302c5,0x7f0302c6,0x7f0302c7,0x7f0302c8,
		0x7f0302c9,0x7f0302ca,0x7f0302cb,0x7f0302cc,0x7f0302cd,0x7f0302ce,0x7f0302cf,0x7f0302d0,
		0x7f0302d1,0x7f0302d2,0x7f0302d3,0x7f0302d4,0x7f0302d5,0x7f0302d6,0x7f0302d7,0x7f0302d8,
		0x7f0302d9,0x7f0302da,0x7f0302db,0x7f0302dc,0x7f0302dd,0x7f0302de,0x7f0302e0,0x7f0302e1,
		0x7f0302e2,0x7f0302e3,0x7f0302e4,0x7f0302e5,0x7f0302e6,0x7f0302e7,0x7f0302e8,0x7f0302e9,
		0x7f0302ea,0x7f0302ec,0x7f0302ed,0x7f0302f1,0x7f0302f2,0x7f0302f3,0x7f0302f4,0x7f0302f5,
		0x7f0302f6,0x7f0302f7,0x7f0302fa,0x7f030305,0x7f030357,0x7f03035d,0x7f030364,0x7f030368};
	public static final int[] STYLEABLE_Z1 = new int[] {0x010100af,0x010100c4,0x01010126,0x01010127,
		0x01010128,0x7f0301a4,0x7f0301ac,0x7f03035e,0x7f030430};
	public static final int[] STYLEABLE_a2 = new int[] {0x010100b3,0x010100f4,0x010100f5,0x01010181};
	public static final int[] STYLEABLE_b2 = new int[] {0x7f030279,0x7f03027d,0x7f03053a};
	public static final int[] STYLEABLE_c2 = new int[] {0x010102ac,0x010102ad};
	public static final int[] STYLEABLE_d2 = new int[] {0x7f030055,0x7f030056,0x7f030057,0x7f030058,
		0x7f03005c};
	public static final int[] STYLEABLE_e2 = new int[] {0x7f030324,0x7f030325,0x7f030326,0x7f030327,
		0x7f030328,0x7f030329};
	public static final int[] STYLEABLE_f2 = new int[] {0x01010220,0x0101048c,0x7f0301bf,0x7f030447,
		0x7f030448,0x7f030449,0x7f03044a};
	public static final int[] STYLEABLE_n2 = new int[] {0x010100d4,0x010101b7,0x010101b8,0x010101b9,
		0x010101ba,0x010101e5,0x7f03005c,0x7f03005d,0x7f030162,0x7f0301c9,0x7f030266,0x7f030268,
		0x7f030269,0x7f03026a,0x7f03026d,0x7f03026e,0x7f030403,0x7f03041c,0x7f030424,0x7f030479,
		0x7f03047a,0x7f030523};
	public static final int[] STYLEABLE_I2 = new int[] {0x0101000e,0x7f0300c1,0x7f030419,0x7f03044e};
	public static final int[] STYLEABLE_N2 = new int[] {0x0101020d,0x7f03005c,0x7f03018c,0x7f03018d,
		0x7f03018e,0x7f03018f,0x7f0303a7,0x7f0303f4,0x7f03056a,0x7f03056b,0x7f03056c};
	public static final int[] STYLEABLE_X2 = new int[] {0x010101b7,0x010101b8,0x010101b9,0x010101ba,
		0x7f03028b,0x7f030297,0x7f030298,0x7f03029f,0x7f0302a0,0x7f0302a5};
	public static final int[] STYLEABLE_i3 = new int[] {0x010101e5,0x7f0300aa,0x7f0300c3,0x7f0300c5,
		0x7f0300c6,0x7f0300c7,0x7f0300c8,0x7f030403,0x7f03041c,0x7f030424,0x7f030470,0x7f030479,
		0x7f03047a};
	public static final int[] STYLEABLE_j3 = new int[] {0x01010107,0x7f03009b,0x7f03009d,0x7f03009f,
		0x7f0300a0,0x7f0300a5,0x7f0300ba,0x7f0300ca,0x7f0301de,0x7f0301e5,0x7f03054c};
	public static final int[] STYLEABLE_u3 = new int[] {0x7f030471,0x7f030472};
	public static final int[] STYLEABLE_v3 = new int[] {0x7f0301a5,0x7f0301aa,0x7f0301ab,0x7f0301ad,
		0x7f0302b2};
	public static final int[] STYLEABLE_A3 = new int[] {0x7f0300a5,0x7f03054c};
	/**
	 * Holds only the pair 0x7f03041c and 0x7f030424. The same two values appear side by side in
	 * many other arrays, such as STYLEABLE_I, STYLEABLE_n0, STYLEABLE_K4 and STYLEABLE_g6, at a
	 * different index in each.
	 */
	public static final int[] STYLEABLE_D3 = new int[] {0x7f03041c,0x7f030424};
	public static final int[] STYLEABLE_G3 = new int[] {0x7f0304fc,0x7f0304fd,0x7f0304fe,0x7f0304ff,
		0x7f030535,0x7f030536,0x7f030537};
	public static final int[] STYLEABLE_H3 = new int[] {0x010104b6,0x0101057f,0x7f03030a};
	public static final int[] STYLEABLE_L3 = new int[] {0x01010034,0x0101057f,0x7f03030a};
	public static final int[] STYLEABLE_P3 = new int[] {0x7f03005c,0x7f0300ed,0x7f0302aa};
	public static final int[] STYLEABLE_Q3 = new int[] {0x7f03031d,0x7f03031f,0x7f0303a0,0x7f030482,
		0x7f030515};
	public static final int[] STYLEABLE_W3 = new int[] {0x0101000e,0x010100d0,0x01010194,0x010101de,
		0x010101df,0x010101e0};
	public static final int[] STYLEABLE_X3 = new int[] {0x01010002,0x0101000e,0x010100d0,0x01010106,
		0x01010194,0x010101de,0x010101df,0x010101e1,0x010101e2,0x010101e3,0x010101e4,0x010101e5,
		0x0101026f,0x7f03000f,0x7f030023,0x7f030025,0x7f03003a,0x7f03014a,0x7f03026d,0x7f03026e,
		0x7f0303a9,0x7f03042b,0x7f03052b};
	public static final int[] STYLEABLE_Y3 = new int[] {0x010100ae,0x0101012c,0x0101012d,0x0101012e,
		0x0101012f,0x01010130,0x01010131,0x7f0303e8,0x7f03047b};
	public static final int[] STYLEABLE_Z3 = new int[] {0x7f030369,0x7f03036a,0x7f03036b,0x7f03036c,
		0x7f03036d,0x7f03036e};
	public static final int[] STYLEABLE_a4 = new int[] {0x7f03003d,0x7f030040,0x7f0301b2,0x7f030396,
		0x7f030398,0x7f0303c7,0x7f0303ed,0x7f0303ee,0x7f0303ef,0x7f030540};
	public static final int[] STYLEABLE_b4 = new int[] {0x7f0303ac,0x7f0303af};
	public static final int[] STYLEABLE_c4 = new int[] {0x7f030043,0x7f03017e,0x7f0302b4,0x7f03036f,
		0x7f030397,0x7f030433};
	public static final int[] STYLEABLE_d4 = new int[] {0x7f030190,0x7f0302b5};
	public static final int[] STYLEABLE_e4 = new int[] {0x7f0304b3,0x7f0304b4,0x7f0304b5};
	public static final int[] STYLEABLE_f4 = new int[] {0x01010155,0x01010159,0x010101a5,0x7f030320,
		0x7f03041c};
	public static final int[] STYLEABLE_g4 = new int[] {0x7f030026,0x7f03005c,0x7f0301c9,0x7f030289,
		0x7f03028a,0x7f03028f,0x7f030290,0x7f030294,0x7f030295,0x7f030296,0x7f0302a2,0x7f0302a3,
		0x7f0302a4,0x7f0302a5,0x7f0302af,0x7f03035f};
	public static final int[] STYLEABLE_h4 = new int[] {0x7f030252,0x7f030292,0x7f030361,0x7f0303b7,
		0x7f0303bc,0x7f0303be,0x7f03041c,0x7f030424};
	public static final int[] STYLEABLE_i4 = new int[] {0x010100b3,0x010100d4,0x010100dd,0x0101011f,
		0x7f030085,0x7f0301aa,0x7f0301ab,0x7f0301bd,0x7f0301c9,0x7f030252,0x7f03028a,0x7f03028c,
		0x7f03028e,0x7f03028f,0x7f030290,0x7f030291,0x7f030296,0x7f030297,0x7f030298,0x7f030299,
		0x7f03029a,0x7f03029b,0x7f03029c,0x7f03029d,0x7f0302a1,0x7f0302a3,0x7f0302a5,0x7f0302a6,
		0x7f03035f,0x7f03041c,0x7f030424,0x7f03047c,0x7f03047d,0x7f03047e,0x7f03047f,0x7f03052c};
	public static final int[] STYLEABLE_j4 = new int[] {0x7f0300ea,0x7f0304b2};
	public static final int[] STYLEABLE_k4 = new int[] {0x7f030049,0x7f0301af,0x7f0301b0,0x7f0301b1,
		0x7f030309,0x7f030353,0x7f03035c,0x7f03039c,0x7f0303a5,0x7f0303b1,0x7f030404,0x7f03045d,
		0x7f03045e,0x7f03045f,0x7f030460,0x7f030461,0x7f03052d,0x7f03052e,0x7f03052f};
	public static final int[] STYLEABLE_l4 = new int[] {0x01010176,0x010102c9,0x7f0303b4};
	public static final int[] STYLEABLE_m4 = new int[] {0x7f03046d};
	public static final int[] STYLEABLE_n4 = new int[] {0x010100dc,0x0101031f,0x7f0302df,0x7f030397,
		0x7f030556};
	public static final int[] STYLEABLE_o4 = new int[] {0x7f030340};
	public static final int[] STYLEABLE_q4 = new int[] {0x7f030366,0x7f03054e};
	public static final int[] STYLEABLE_r4 = new int[] {0x7f0303b6,0x7f0303bd};
	public static final int[] STYLEABLE_s4 = new int[] {0x010100c4,0x010100eb,0x010100f1,0x7f030204,
		0x7f030205,0x7f030206,0x7f030207,0x7f030208,0x7f0302b6,0x7f030402,0x7f030454,0x7f030463};
	public static final int[] STYLEABLE_u4 = new int[] {0x7f030283};
	public static final int[] STYLEABLE_v4 = new int[] {0x7f03007a};
	public static final int[] STYLEABLE_x4 = new int[] {0x01010034,0x0101014f,0x01010150,0x7f03005c,
		0x7f030191,0x7f030193,0x7f0301c9,0x7f03023d,0x7f03025a,0x7f0303a0,0x7f030479,0x7f03047a,
		0x7f030513};
	public static final int[] STYLEABLE_y4 = new int[] {0x01010034,0x010100da,0x0101011f,0x0101014f,
		0x01010150,0x01010220,0x01010264,0x7f03003e,0x7f03003f,0x7f03004b,0x7f030052,0x7f03005c,
		0x7f0300ef,0x7f030140,0x7f030192,0x7f030243,0x7f030252,0x7f03025a,0x7f03026f,0x7f0302b3,
		0x7f0303f0,0x7f0303f1,0x7f03040d,0x7f03040e,0x7f03040f,0x7f030480,0x7f030489,0x7f03054b,
		0x7f030557};
	public static final int[] STYLEABLE_z4 = new int[] {0x7f03015d,0x7f03015e,0x7f03015f,0x7f030160,
		0x7f030161,0x7f030163,0x7f030164,0x7f030165,0x7f030166,0x7f030167};
	/**
	 * 11 values. Its first seven, 0x7f030151 to 0x7f030157, are consecutive. STYLEABLE_j0 lists
	 * five of them but leaves out 0x7f030153 and 0x7f030156, so the shared values sit at different
	 * indexes in the two arrays.
	 */
	public static final int[] STYLEABLE_K4 = new int[] {0x7f030151,0x7f030152,0x7f030153,0x7f030154,
		0x7f030155,0x7f030156,0x7f030157,0x7f03041c,0x7f030424,0x7f030479,0x7f03047a};
	/**
	 * Eight values. The first five match STYLEABLE_J, and index 5 is where the two arrays first
	 * differ: 0x7f03015c here, 0x7f030076 in STYLEABLE_J.
	 */
	public static final int[] STYLEABLE_L4 = new int[] {0x0101011f,0x01010120,0x01010440,0x7f03005c,
		0x7f030075,0x7f03015c,0x7f03041c,0x7f030424};
	/**
	 * 30 values, indexes 0 to 29. The five values below 0x7f000000 come first.
	 */
	public static final int[] STYLEABLE_R4 = new int[] {0x0101000e,0x01010024,0x01010146,0x010102de,
		0x010102df,0x7f030250,0x7f030251,0x7f0302ad,0x7f0302ae,0x7f030367,0x7f0304f9,0x7f0304fa,
		0x7f0304fb,0x7f030500,0x7f030501,0x7f030502,0x7f030506,0x7f030507,0x7f030508,0x7f030509,
		0x7f03050a,0x7f03050e,0x7f03050f,0x7f030510,0x7f030531,0x7f030532,0x7f030533,0x7f030538,
		0x7f030539,0x7f03053a};
	public static final int[] STYLEABLE_v5 = new int[] {0x7f030451,0x7f030452,0x7f030453};
	public static final int[] STYLEABLE_w5 = new int[] {0x0101011f,0x7f030024,0x7f030041,0x7f030059,
		0x7f03005c,0x7f03005d,0x7f0301c9,0x7f030354,0x7f03041c,0x7f030424};
	public static final int[] STYLEABLE_H5 = new int[] {0x010100b2,0x01010176,0x0101017b,0x01010262,
		0x7f0303d8};
	public static final int[] STYLEABLE_I5 = new int[] {0x010100d0,0x7f030148};
	public static final int[] STYLEABLE_J5 = new int[] {0x0101011c,0x01010194,0x01010195,0x01010196,
		0x0101030c,0x0101030d};
	public static final int[] STYLEABLE_K5 = new int[] {0x01010199};
	public static final int[] STYLEABLE_L5 = new int[] {0x7f030194};
	public static final int[] STYLEABLE_M5 = new int[] {0x01010124,0x01010125,0x01010142,0x7f030435,
		0x7f03045c,0x7f03048d,0x7f03048e,0x7f030492,0x7f030503,0x7f030504,0x7f030505,0x7f030530,
		0x7f03053c,0x7f03053d};
	public static final int[] STYLEABLE_N5 = new int[] {0x7f03054c};
	public static final int[] STYLEABLE_O5 = new int[] {0x01010002,0x010100f2,0x0101014f};
	/**
	 * 27 values covering 0x7f030495 to 0x7f0304b1, a span of 29, without 0x7f0304ab and
	 * 0x7f0304ae. Because of that, 0x7f0304ac sits at index 22, where counting from the start
	 * value alone would give 23.
	 */
	public static final int[] STYLEABLE_P5 = new int[] {0x7f030495,0x7f030496,0x7f030497,0x7f030498,
		0x7f030499,0x7f03049a,0x7f03049b,0x7f03049c,0x7f03049d,0x7f03049e,0x7f03049f,0x7f0304a0,
		0x7f0304a1,0x7f0304a2,0x7f0304a3,0x7f0304a4,0x7f0304a5,0x7f0304a6,0x7f0304a7,0x7f0304a8,
		0x7f0304a9,0x7f0304aa,0x7f0304ac,0x7f0304ad,0x7f0304af,0x7f0304b0,0x7f0304b1};
	public static final int[] STYLEABLE_Q5 = new int[] {0x01010095,0x01010096,0x01010097,0x01010098,
		0x0101009a,0x0101009b,0x01010161,0x01010162,0x01010163,0x01010164,0x010103ac,0x01010585,
		0x7f030231,0x7f03023a,0x7f0304b6,0x7f0304ed};
	public static final int[] STYLEABLE_e6 = new int[] {0x7f0304e8};
	/**
	 * 74 values, indexes 0 to 73. The seven values below 0x7f000000 come first.
	 */
	public static final int[] STYLEABLE_g6 = new int[] {0x0101000e,0x0101009a,0x0101011f,0x0101013f,
		0x01010150,0x01010157,0x0101015a,0x7f03008a,0x7f03008b,0x7f03008c,0x7f03008d,0x7f03008e,
		0x7f03008f,0x7f030090,0x7f030091,0x7f030092,0x7f030093,0x7f030094,0x7f030168,0x7f030169,
		0x7f03016a,0x7f03016b,0x7f03016c,0x7f03016d,0x7f03017f,0x7f030180,0x7f0301d1,0x7f0301d2,
		0x7f0301d3,0x7f0301d4,0x7f0301d5,0x7f0301d6,0x7f0301d7,0x7f0301d8,0x7f0301df,0x7f0301e0,
		0x7f0301e1,0x7f0301e2,0x7f0301e3,0x7f0301e4,0x7f0301e6,0x7f0301e7,0x7f0301ea,0x7f030254,
		0x7f030255,0x7f030256,0x7f030257,0x7f03025d,0x7f03025e,0x7f03025f,0x7f030260,0x7f0303c2,
		0x7f0303c3,0x7f0303c4,0x7f0303c5,0x7f0303c6,0x7f0303d1,0x7f0303d2,0x7f0303d3,0x7f0303e5,
		0x7f0303e6,0x7f0303e7,0x7f03041c,0x7f030424,0x7f030465,0x7f030466,0x7f030467,0x7f030468,
		0x7f030469,0x7f03046a,0x7f03046b,0x7f030486,0x7f030487,0x7f030488};
	public static final int[] STYLEABLE_B7 = new int[] {0x01010034,0x7f0301d9,0x7f0301da};
	/**
	 * 30 values. The run 0x7f03014b to 0x7f030150 also appears in STYLEABLE_a: there it fills
	 * indexes 3 to 8, here indexes 5 to 10.
	 */
	public static final int[] STYLEABLE_F7 = new int[] {0x010100af,0x01010140,0x7f03009c,0x7f0300f7,
		0x7f0300f8,0x7f03014b,0x7f03014c,0x7f03014d,0x7f03014e,0x7f03014f,0x7f030150,0x7f03031c,
		0x7f03031e,0x7f030355,0x7f03035f,0x7f03039e,0x7f03039f,0x7f0303d8,0x7f030481,0x7f030483,
		0x7f030484,0x7f030514,0x7f030518,0x7f030519,0x7f03051a,0x7f03051b,0x7f03051c,0x7f03051d,
		0x7f03051f,0x7f030520};
	public static final int[] STYLEABLE_G7 = new int[] {0x01010034,0x01010098,0x010100d5,0x010100f6,
		0x0101013f,0x01010140,0x0101014f,0x7f03005c,0x7f030431};
	/**
	 * 12 values. The 11 from 0x01010320 to 0x01010440 are also in STYLEABLE_T1, each one index
	 * lower here because T1 starts with 0x0101031f. The last value, 0x7f03053e, is at index 11
	 * here and index 16 in T1.
	 */
	public static final int[] STYLEABLE_Q7 = new int[] {0x01010320,0x01010321,0x01010322,0x01010323,
		0x01010324,0x01010325,0x01010326,0x01010327,0x01010328,0x010103fa,0x01010440,0x7f03053e};
	public static final int[] STYLEABLE_R7 = new int[] {0x010100d0,0x7f030051,0x7f030144,0x7f030145,
		0x7f0301c3,0x7f0302b5,0x7f030394,0x7f0303c7,0x7f030464,0x7f03053f,0x7f030541};
	public static final int[] STYLEABLE_S7 = new int[] {0x7f030148,0x7f0303fd,0x7f0303fe,0x7f0303ff,
		0x7f030400};
	public static final int[] STYLEABLE_T7 = new int[] {0x01010000,0x010100da,0x7f0303b8,0x7f0303bb,
		0x7f0304f7};
	public static final int[] STYLEABLE_U7 = new int[] {0x010100d4,0x7f03005c,0x7f03005d};
	public static final int[] STYLEABLE_V7 = new int[] {0x010100c4};
	/**
	 * Three values, all below 0x7f000000 and in rising order. This is the last member of the
	 * class.
	 */
	public static final int[] STYLEABLE_W7 = new int[] {0x010100d0,0x010100f2,0x010100f3};
}
