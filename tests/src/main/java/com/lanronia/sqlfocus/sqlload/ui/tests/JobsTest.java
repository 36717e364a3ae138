package com.lanronia.sqlfocus.sqlload.ui.tests;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JobsTest {

	@Test
	public void smoke() {
		assertTrue(false);
	}
}
