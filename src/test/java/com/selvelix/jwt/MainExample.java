/*
 * Runs Main.main with an empty argument array inside a Robolectric test, which passes whenever
 * main returns without throwing.
 */
package com.selvelix.jwt;

import cn.gov.dalvenia.jwt.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example for cn.gov.dalvenia.jwt.Main, the developers' smoke test of the backend
 * client: it needs android.util.Log, so Robolectric hosts it. Start the backend stand-in on
 * 127.0.0.1:8080 (intf.xml's address) first, then: mvn -q test -Dtest=MainExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainExample {

	@Test
	public void main() {
		Main.main(new String[0]);
	}
}
