package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** The regex parser hands only its pattern's first group to the itag parser. */
public class RegexParserTest {
    @Test
    public void onlyTheFirstGroupOfTheFirstMatchIsParsed() {
        RegexParser parser = new RegexParser("player=(\\{.*?\\});");
        HashMap<Integer, String> links = parser.parse("{\"itag\":18,\"url\":\"http://outside/18\"} "
                + "player={\"itag\":22,\"url\":\"http://a/22\"},{\"itag\":137,\"url\":\"http://a/137\"}; "
                + "player={\"itag\":5,\"url\":\"http://b/5\"};");
        HashMap<Integer, String> expected = new HashMap<>();
        expected.put(22, "http://a/22");
        expected.put(137, "http://a/137");
        assertEquals(expected, links);

        assertTrue(parser.parse("no player here {\"itag\":22,\"url\":\"http://a/22\"}").isEmpty());
        assertTrue(parser.parse(null).isEmpty());
    }
}
