package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class functionsTest {

	@Test
	void metricReachesEachStateBothWays() {
		// Higher is worse: warning 80, critical 90; a value equal to a threshold reaches it.
		assertEquals(0, functions.metric(79, 80, 90));
		assertEquals(1, functions.metric(80, 80, 90));
		assertEquals(2, functions.metric(90, 80, 90));
		// Lower is worse: warning 90, critical 80.
		assertEquals(0, functions.metric(91, 90, 80));
		assertEquals(1, functions.metric(90, 90, 80));
		assertEquals(2, functions.metric(80, 90, 80));
	}
}
