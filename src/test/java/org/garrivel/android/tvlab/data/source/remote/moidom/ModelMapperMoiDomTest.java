/*
 * Checks that the MoiDom model mapper fills the account, system settings, user settings, channel
 * guide, category updates and a day of EPG from Gson-parsed answers. Settings objects and the
 * guide are created empty and filled in place by the import calls. Category updates then change
 * the guide that was built from the channel list. The EPG test places programs around the current
 * time, so the choice of the current program and the effect of a time shift can be checked.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import android.app.Application;
import android.view.KeyEvent;

import com.google.gson.Gson;

import java.util.EnumSet;
import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannelListResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.group.MDGetGroupsResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDLoginResponse;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramRole;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ModelMapperMoiDom on answers in the JSON format of RestServiceMoiDom (see /work/dev/API-TABLE.md).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelMapperMoiDomTest {

    /**
     * The JSON strings use unquoted names and single quotes, which Gson's lenient parsing accepts.
     */
    private final Gson gson = new Gson();

    @Test
    public void loginAnswerGivesAccountSettingsAndSubscriptions() {
        // Each setting carries its selected value and a list of choices; rc_codes pairs
        // remote-control function names with key codes.
        MDLoginResponse login = gson.fromJson("{sid:'S1', account:{login:'100', packet_expire:1800000000},"
                + "settings:{stream_server:{value:'10.0.0.2', list:[{ip:'10.0.0.1',descr:'One'},{ip:'10.0.0.2',descr:'Two'}]},"
                + " language:{value:'ru', list:[{id:'en',name:'English'},{id:'ru',name:'Russian'}]},"
                + " http_caching:{value:3000, list:[1500,3000]}, device_model:{value:7, list:[{id:-1,name:'Auto'},{id:7,name:'Box'}]},"
                + " timeshift:{value:2, list:[0,2]}, rc_codes:[{func:'vod_mode',code:183},{func:'unknown',code:184}]},"
                + "services:{features:['megogo']}, vod_providers:{premier:0, megogo:1}}", MDLoginResponse.class);

        // packet_expire is kept as unix seconds, not converted to milliseconds.
        assertEquals(Long.valueOf(1800000000L), ModelMapperMoiDom.importAccount(login.getAccount()).getPacketExpirationUnixTimeSeconds());
        TvGuideSettingsSystem system = new TvGuideSettingsSystem();
        ModelMapperMoiDom.importServerSettings(system, login);
        // The single feature name 'megogo' becomes EXTRA_VOD.
        assertEquals(EnumSet.of(VideoStreamingService.Feature.EXTRA_VOD), system.getSupportedFeatures());
        assertEquals("ru", system.getLanguageSettingsSet().getSelectedLanguageCode());
        assertEquals("Two", system.getStreamServersSet().getSelectedServer().getTitle());
        assertEquals(Long.valueOf(3000L), system.getStreamCacheSizeSet().getSelected());
        // Device model value 7 is looked up in the list, giving the name "Box".
        assertEquals("Box", system.getDeviceModelSetting().getSelectedDeviceModelName());
        // Server keys first, defaults for the other functions.
        assertEquals(RemoteControlFunction.VOD_MODE, system.getRemoteControlSet().mapCodeToKey(183));
        // The 'unknown' function name maps to nothing, so its code 184 stays unbound.
        assertNull(system.getRemoteControlSet().mapCodeToKey(184));
        // The rewind key comes from the defaults, because the answer does not bind it.
        assertEquals(RemoteControlFunction.REWIND_LEFT, system.getRemoteControlSet().mapCodeToKey(KeyEvent.KEYCODE_MEDIA_REWIND));

        TvGuideSettingsUser user = new TvGuideSettingsUser();
        ModelMapperMoiDom.importUserSettings(user, login);
        // Of the vod_providers only megogo is 1, giving the single EXTRA_VOD subscription; premier
        // at 0 adds nothing.
        assertEquals(EnumSet.of(UserService.Subscription.EXTRA_VOD), user.getSubscriptions());
        // Time shift value 2 is taken as hours.
        assertEquals(2, user.getSelectedTimeShiftHours());
    }

    @Test
    public void channelListAndGroupsBuildTheGuide() {
        // Only the third icon entry carries a base URL and format; channel 12 has no icon.
        MDChannelListResponse channels = gson.fromJson("{icons:[{},{},{base_url:'https://h/logo/',formats:['png']}],"
                + "groups:[{id:1,name:'Films',color:'#112233',channels:[{id:11,name:'One',icon:'one',have_archive:1,"
                + " audiotracks:['ru','en'],epg_start:100,epg_end:200,epg_progname:'Film'},{id:12,name:'Two',have_archive:0,epg_progname:'NO EPG'}]},"
                + " {id:2,name:'Bad',color:'blue?',channels:[]},"
                + " {id:3,name:'News',color:'#445566',channels:[{id:31,name:'News'},{id:11,name:'One'}]}]}", MDChannelListResponse.class);
        TvGuide guide = new TvGuide();
        // The guide is filled in place from the groups and their channels.
        ModelMapperMoiDom.importTvGuide(guide, channels);

        // The group with a bad colour is skipped; numbers follow the answer order.
        assertEquals(2, guide.getCategories().size());
        TvGuideChannel one = guide.getChannelById(11L);
        assertEquals("https://h/logo/one.png", one.getLogoUri().toString());
        assertTrue(one.hasArchive());
        assertTrue(one.hasMultipleAudioTracks());
        // An epg_end of 200 seconds becomes 200000 milliseconds.
        assertEquals(200000L, one.getCurrentProgram().getTime().getEndUnixTimeMillis());
        // Channel 12 has no epg_start or epg_end and the program name 'NO EPG', and ends up
        // without a schedule.
        assertFalse(guide.getChannelById(12L).hasSchedule());
        // Channels 11 and 12 come first in the answer, so the News channel 31 gets number 3.
        assertEquals(Long.valueOf(3), guide.getChannelById(31L).getNumber());
        // Category 3 holds both of its channels, including channel 11, which is also listed under
        // Films.
        assertEquals(2, guide.getCategoryChannels(3).size());

        MDGetGroupsResponse groups = gson.fromJson("{icons:[{base_url:'https://h/g/',formats:['png']}],"
                + "groups:[{id:3,name:'Новости',icon:'news'},{id:99,name:'Unknown'}]}", MDGetGroupsResponse.class);
        // The groups answer renames and decorates categories already in the guide.
        ModelMapperMoiDom.updateTvCategories(guide, groups, true);
        // The category title is replaced by the name from the groups answer.
        assertEquals("Новости", guide.getCategoryById(3).getTitle());
        assertEquals("https://h/g/news.png", guide.getCategoryById(3).getLogoUri().toString());
        // A group id absent from the guide adds no category.
        assertNull(guide.getCategoryById(99));
    }

    @Test
    public void epgDayGivesProgramsWithArchiveFlagsAndPosters() {
        // Unix seconds ten minutes ago, so "Now", running from start to start plus one hour,
        // covers the present moment.
        long start = System.currentTimeMillis() / 1000 - 600;
        // The third program has no age_group.
        MDEpgResponse epg = gson.fromJson("{posters:[{formats:['jpg']}], epg:["
                + "{ut_start:" + (start - 3600) + ",ut_stop:" + start + ",title:'Past',age_group:'12',has_archive:1,"
                + " poster:'http://h/p/a',poster_list:['http://h/p/b'],credits:[{type:'director',name:'D',photos:['http://h/d']}]},"
                + "{ut_start:" + start + ",ut_stop:" + (start + 3600) + ",title:'Now',age_group:'0',has_archive:0},"
                + "{ut_start:" + (start + 3600) + ",ut_stop:" + (start + 7200) + ",title:'Dropped',has_archive:0}]}", MDEpgResponse.class);
        LocalDate day = LocalDate.now();
        // The day is passed as epoch milliseconds of its local start; the third argument, 0, is
        // the time shift, matching the 1 passed to the constructor at the end.
        TvGuideDaySchedule schedule = ModelMapperMoiDom.importTvGuideSchedule(5, day.toDate().getTime(), 0, epg);

        assertEquals(day, schedule.getDate());
        // A program without a numeric age group is left out.
        List<TvGuideProgram> items = schedule.getItems();
        assertEquals(2, items.size());
        TvGuideProgram past = items.get(0);
        assertTrue(past.hasArchive());
        assertFalse(items.get(1).hasArchive());
        // A program's id is its ut_start.
        assertEquals(Long.valueOf(start - 3600), past.getId());
        assertEquals("https://h/p/a.jpg", past.getMainPosterUri().toString());
        // Posters from poster_list come before the main poster.
        assertEquals("[https://h/p/b.jpg, https://h/p/a.jpg]", past.getAllPosterUris().toString());
        assertEquals(TvProgramRole.DIRECTOR, past.getCredits().get(0).getRole());
        // Credit photos keep their URL as given, with no scheme change or extension.
        assertEquals("https://h/d", past.getCredits().get(0).getPhotoUris().get(0).toString());
        // Without a shift the current program is the one whose span holds now; with one hour, now
        // minus 3600 seconds is start minus 3000, which falls inside Past.
        assertEquals("Now", schedule.getCurrentProgram().getTitle());
        // With a one hour time shift the program on the air is the one before.
        assertEquals("Past", new TvGuideDaySchedule(5, day, 1, items).getCurrentProgram().getTitle());
    }
}
