/*
 * Plain JUnit tests, run without Robolectric, of ImageBroswerFragment.removeDuplicate and the
 * natural order of FindImage. Pictures with the same channel and creation time count as repeats:
 * the first is kept, and the survivors keep their order. Sorting then puts the newest first.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;

import com.ixrimex.app.bean.FindImage;
import com.ixrimex.app.fragment.ImageBroswerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ImageRulesTest {
	private static FindImage image(String channel, String created, String file) {
		FindImage image = new FindImage();
		image.channlNo = channel;
		image.createDate = created;
		image.filename = file;
		return image;
	}

	private static List<String> files(List<FindImage> images) {
		List<String> files = new ArrayList<String>();
		for (FindImage image : images) {
			files.add(image.filename);
		}
		return files;
	}

	@Test
	public void repeatsOfAChannelAndTimeGoAndTheNewestComesFirst() {
		List<FindImage> images = new ArrayList<FindImage>(Arrays.asList(
				image("1", "2026-12-12 08:00:00", "a"),
				image("2", "2026-12-12 08:00:00", "b"),
				image("1", "2026-12-12 08:00:05", "c"),
				image("1", "2026-12-12 08:00:00", "a again"),
				image("2", "2026-12-12 08:00:00", "b again"),
				image("2", "2026-12-12 07:59:59", "d")));
		// "a again" and "b again" repeat the channel and time of a and b, so they are dropped. d
		// shares b's channel but not its time, so it stays.
		ImageBroswerFragment.removeDuplicate(images);
		assertEquals(Arrays.asList("a", "b", "c", "d"), files(images));
		Collections.sort(images);
		// c, at 08:00:05, comes first. a and b tie at 08:00:00 and keep their order because
		// Collections.sort is stable. d, the oldest, comes last.
		assertEquals(Arrays.asList("c", "a", "b", "d"), files(images));
	}
}
