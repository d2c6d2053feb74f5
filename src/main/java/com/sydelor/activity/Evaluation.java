package com.sydelor.activity;

import net.tsz.afinal.FinalActivity;

/** A screen of the larger program; its content is not in these files. */
public class Evaluation extends FinalActivity {
}
