package app.route;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The zone picker's rules: areas grouped under their region, labels, and the staged/committed selection. */
@RunWith(RobolectricTestRunner.class)
public class RouteSelectorTest {

    private RouteSelector seoulAndGyeonggi() {
        RouteSelector s = new RouteSelector();
        s.addRoute("11001", "서울", "강남구");
        s.addRoute("11002", "서울", "서초구");
        s.addRoute("41001", "경기", "성남시");
        return s;
    }

    @Test
    public void areasGroupUnderTheirRegionWithCityOrProvinceLabel() {
        RouteSelector s = seoulAndGyeonggi();
        assertEquals(2, s.routeCount());
        assertEquals(2, s.getRoute(0).getChildCount());
        assertEquals("서울시전체", s.getRoute(0).getDisplayName());
        assertEquals("경기도전체", s.getRoute(1).getDisplayName());
        assertEquals("110", s.getRoute(0).getShortName());
    }

    @Test
    public void onlyCommittedSelectionGivesNamesAndStagedEditsCanBeDropped() {
        RouteSelector s = seoulAndGyeonggi();
        s.stageSelection(new int[]{0, 1});
        s.stageSelection(new int[]{0, 1});
        s.stageSelection(new int[]{1, -1});
        assertEquals(2, s.stagedCount());
        assertEquals("", s.selectedNames());
        assertEquals("서초,경기", s.joinLabels(true, RouteSelector.MODE_DEFAULT));

        s.commitStaged();
        assertEquals("11002,410", s.selectedNames());
        s.unstage(new int[]{0, 1});
        s.resetStaged();
        assertEquals(2, s.stagedCount());
        s.clearStaged();
        assertEquals("전체", s.joinLabels(true, RouteSelector.MODE_DEFAULT));
    }
}
