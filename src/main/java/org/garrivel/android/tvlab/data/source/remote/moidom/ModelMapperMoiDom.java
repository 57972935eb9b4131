/*
 * Converts parsed responses from the remote TV service into the app's domain models. These cover
 * the channel guide, per-day EPG schedules, system and user settings, the account, and VOD genres,
 * listings and film details. Each static method takes one response and either returns a new model
 * or writes into a TvGuide or settings object passed in, through that object's set or setter
 * methods. importTvGuide builds a guide from scratch. updateTvCategories and
 * updateCurrentChannelPrograms look categories and channels up in the guide they are given, so
 * they only find matches once that guide has been filled. No state is kept between calls: channel
 * numbers, icon URLs and fallback values are derived afresh inside each method.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannel;
import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannelGroup;
import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDChannelListResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.channels.MDIcon;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpg;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgAward;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgCategory;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgCountry;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgCredit;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgProduction;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDEpgResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.epg.MDPoster;
import org.garrivel.android.tvlab.data.source.remote.moidom.group.MDGetGroupsResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.group.MDGroup;
import org.garrivel.android.tvlab.data.source.remote.moidom.group.MDGroupIconDescriptor;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDAccount;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDLoginResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.login.MDServices;
import org.garrivel.android.tvlab.data.source.remote.moidom.rc.RemoteControlFunctionMapper;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDDeviceModelItem;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDDeviceModelSetting;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDGetDeviceModelResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDGetLanguageResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDHttpCaching;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDLanguageListItem;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDLanguageSettings;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDRcCode;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDSettings;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDStreamServerItem;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDTrack;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodFilm;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodGenre;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodGenresResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodInfoResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodListResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodRow;
import org.garrivel.android.tvlab.data.source.remote.moidom.vod.MDVodVideo;
import org.garrivel.android.tvlab.domain.model.Track;
import org.garrivel.android.tvlab.domain.model.TrackType;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageOption;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageSettingSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideRemoteControlSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsUser;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamCacheSizeSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramRole;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvTimeShiftSet;
import org.garrivel.android.tvlab.vod.domain.model.VodGenre;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideSection;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentListItem;
import org.garrivel.android.tvlab.vod.domain.model.VodParticipantCredit;
import org.garrivel.android.tvlab.vod.domain.model.VodParticipantRole;
import org.joda.time.LocalDate;

import timber.log.Timber;

/**
 * Holds only static, package-private methods plus a tag constant, so callers in this package use
 * it without creating an instance.
 */
public class ModelMapperMoiDom {

    public static final String TAG = "ModelMapperMoiDom";

    /**
     * Builds a whole guide from a channel list response: one category per channel group, one
     * channel per entry with a live current program, and a channel list per category. All three
     * are handed to tvGuide in a single set call at the end. Linked maps keep the server's group
     * and channel order.
     */
    static void importTvGuide(TvGuide tvGuide, MDChannelListResponse response) {

        final LinkedHashMap<Long, TvGuideCategory> tvCategories = new LinkedHashMap<>();
        final LinkedHashMap<Long, TvGuideChannel> tvChannels = new LinkedHashMap<>();
        final LinkedHashMap<Long,List<TvGuideChannel>> tvChannelsByCategory = new LinkedHashMap<>();

        // channel icons base & format:
        final List<MDIcon> icons = response.getIcons();
        // When the icon list is present, its third entry is used, so the list must then hold at
        // least three descriptors. Otherwise get(2) throws before any group is read. Only the
        // first format of that descriptor is used.
        final MDIcon logo = icons!= null ? icons.get(2) : null;
        final String baseUrl = logo!=null ? logo.getBaseUrl() : null;
        final String format = logo!=null ? logo.getFormats().get(0): null;

        // EPG: current date & channel number
        final long currentDateSeconds = (System.currentTimeMillis()/1000);
        // Numbers run from 1 across all groups in response order, not per group, so a channel
        // listed in two groups is numbered twice.
        long channelNumber = 1;

        for (MDChannelGroup megoChannelGroup: response.getGroups()) {
            // Failures are caught per group, so a bad group is logged and skipped while the other
            // groups still load; a color string that Color.parseColor rejects is one such case. If
            // the failure happens inside the channel loop, the category and any channels already
            // put stay in their maps, but the group gets no entry in tvChannelsByCategory.
            try {
                // categories:
                final TvGuideCategory category = new TvGuideCategory(
                        megoChannelGroup.getId(),
                        megoChannelGroup.getName(),
                        Color.parseColor(megoChannelGroup.getColor()),
                        megoChannelGroup.isExtended() ? megoChannelGroup.getLogoUri() : null);
                // The category was given its group's logo URI only when the group is extended, and
                // null otherwise. Its key is the group id, so a repeated group id replaces the
                // earlier category while keeping its first position.
                tvCategories.put(category.getId(), category);

                // channels:
                final List<TvGuideChannel> tvGuideChannels = new ArrayList<>();

                for (MDChannel megoChannel: megoChannelGroup.getChannels()) {
                    // construct logo URI if the base URI is not null:
                    final long id = megoChannel.getId();
                    final String icon = baseUrl!=null ? baseUrl + megoChannel.getIconPath() + "." + format : null;

                    final TvGuideChannel channel = new TvGuideChannel(id,
                            category.getId(),
                            icon!=null ? Uri.parse(icon) : null,
                            megoChannel.getName());
                    channel.setNumber(channelNumber++);
                    // The archive flag is true only for the exact value 1. Multiple audio tracks
                    // means more than one entry, so a null or single-entry list gives false.
                    channel.setHasArchive(megoChannel.getHaveArchive() == 1);
                    channel.setHasMultipleLanguageAudioTracks((megoChannel.getAudiotracks() != null) &&
                            (megoChannel.getAudiotracks().size() > 1));
                    channel.setIsPasswordProtected(megoChannel.isPasswordProtected());

                    // construct current program:
                    final long programStartTimeSeconds = megoChannel.getEpgStart()!=null ?
                            megoChannel.getEpgStart() : currentDateSeconds;
                    // A missing EPG start or end falls back to the current time, so a channel
                    // without EPG times gets a zero-length interval at now. For example, with now
                    // = 5000 s and both values null, start and end are both 5000.
                    final long programEndTimeSeconds = megoChannel.getEpgEnd()!=null?
                            megoChannel.getEpgEnd() : currentDateSeconds;
                    final TvProgramTimeInterval programTimeInterval = new TvProgramTimeInterval(programStartTimeSeconds, programEndTimeSeconds, true);
                    // The live program has a null id and uses the whole server program name as its
                    // title. The short constructor leaves out the detailed EPG fields.
                    final TvGuideProgram channelProgram = new TvGuideProgram(null, id, programTimeInterval, megoChannel.getEpgProgname(), null, null);
                    channelProgram.setDisposition(TvProgramDisposition.LIVE);
                    channel.setCurrentProgram(channelProgram);

                    // The exact string "NO EPG" marks a channel without a schedule. It stays as
                    // the program title but is flagged as not available.
                    if ("NO EPG".equals(megoChannel.getEpgProgname())) {
                        channel.setHasSchedule(false);
                        channelProgram.setIsTitleAvailable(false);
                    }

                    // For a repeated channel id the map keeps the first channel object. Each
                    // group's list still holds the object built for that group, so the two can
                    // carry different numbers.
                    if (!tvChannels.containsKey(id))
                        tvChannels.put(id, channel);
                    tvGuideChannels.add(channel);
                }

                tvChannelsByCategory.put(category.getId(), tvGuideChannels);

            } catch (Exception e) {
                Timber.e(e, "%s @importTvGuide Wrong category/channel ID or program start time format in %s",
                        LogTopic.CRITICAL, megoChannelGroup.getName());
            }
        }
        // Nothing reaches the guide until every group has been processed, so the guide receives
        // one consistent set of maps.
        tvGuide.set(tvCategories, tvChannels, tvChannelsByCategory);
    }

    /**
     * Refreshes titles, and optionally logos, of categories the guide already has; it adds no new
     * categories. A null guide makes the call a no-op.
     */
    static void updateTvCategories(TvGuide tvGuide, MDGetGroupsResponse response, boolean updateLogos) {
        // if there's no TvGuide object to update it makes no sense to continue
        if (tvGuide == null) return;

        // Only the first icon descriptor is read, so the response must carry at least one entry. A
        // null entry leaves base and format null, which turns logo updates off below.
        final MDGroupIconDescriptor iconDescriptor = response.getGroupsIconDescriptors().get(0);
        String iconBaseUrl = null;
        String iconFormat = null;
        if (iconDescriptor != null){
            iconBaseUrl = iconDescriptor.getBaseUrl();
            iconFormat = iconDescriptor.getFormats().get(0);
        }

        for (MDGroup group : response.getGroups()) {
            final TvGuideCategory category = tvGuide.getCategoryById(group.getId());

            // A group with no matching category is logged and skipped.
            if (category == null) {
                Timber.w("%s @updateTvCategories: group \"%s\" doesn't match any category",
                        LogTopic.CRITICAL, group.getName());
                continue;
            }

            category.setTitle(group.getName());

            // With updateLogos false only titles change. Logos also stay untouched when the base
            // URL or format is missing.
            if (!updateLogos) continue;
            if (iconBaseUrl != null && iconFormat != null){
                category.setLogoUri(Uri.parse(iconBaseUrl + group.getIconPath() + "." + iconFormat));
            }
        }
    }

    /**
     * Re-reads the channel list against an existing guide. Channels the guide already knows are
     * reused and get fresh numbers, schedule flags and current program data. Unknown channels are
     * built as in importTvGuide. All of this is then handed to the guide with new category and
     * channel maps. The subscription id argument is not read.
     */
    static void updateCurrentChannelPrograms(MDChannelListResponse response, final TvGuide tvGuide, int currentTvSubscriptionId){
        // A response without groups leaves the guide as it is, since set is never called.
        if (response.getGroups() == null) return;

        // Categories are rebuilt from the response on every call and always get a null logo here.
        // Channel objects already in the guide are reused, so their other state carries over.
        final LinkedHashMap<Long, TvGuideCategory> tvCategories = new LinkedHashMap<>();
        final LinkedHashMap<Long, TvGuideChannel> tvChannels = new LinkedHashMap<>();
        final LinkedHashMap<Long,List<TvGuideChannel>> tvChannelsByCategory = new LinkedHashMap<>();

        // channel icons base & format:
        final List<MDIcon> icons = response.getIcons();
        final MDIcon logo = icons!= null ? icons.get(2) : null;
        final String baseUrl = logo!=null ? logo.getBaseUrl() : null;
        final String format = logo!=null ? logo.getFormats().get(0): null;

        // EPG: current date & channel number:
        final long currentDateSeconds = (System.currentTimeMillis()/1000);
        long channelNumber = 1;

        // iterate through channel groups as parsed from the server response:
        for (MDChannelGroup megoChannelGroup: response.getGroups()) {
            try {
                // categories:
                final TvGuideCategory category = new TvGuideCategory(
                        megoChannelGroup.getId(),
                        megoChannelGroup.getName(),
                        Color.parseColor(megoChannelGroup.getColor()),
                        null);
                tvCategories.put(category.getId(), category);

                // channels:
                final List<TvGuideChannel> tvGuideChannels = new ArrayList<>();

                for (MDChannel megoChannel: megoChannelGroup.getChannels()) {
                    TvGuideChannel channel;
                    if (megoChannelGroup.getChannels()!=null) {
                        // known channel? If new...
                        if ((channel = tvGuide.getChannelById(megoChannel.getId()))==null) {
                            Timber.d("%s @updateCurrentChannelPrograms New channel: #%d, \"%s\"",
                                    LogTopic.CURRENT, megoChannel.getId(), megoChannel.getName());
                            // create a new channel:
                            final long id = megoChannel.getId();
                            // The icon is built from the same third-descriptor base and first
                            // format as in importTvGuide; without a base URL it is null.
                            final String icon = baseUrl!=null ? baseUrl + megoChannel.getIconPath() + "." + format : null;
                            // A new channel takes its category id from the group id.
                            channel = new TvGuideChannel(id,
                                    megoChannelGroup.getId(),
                                    icon!=null ? Uri.parse(icon) : null,
                                    megoChannel.getName());
                            // update channel data:
                            channel.setNumber(channelNumber++);
                            channel.setHasArchive(megoChannel.getHaveArchive() == 1);
                            channel.setHasMultipleLanguageAudioTracks((megoChannel.getAudiotracks() != null) &&
                                    (megoChannel.getAudiotracks().size() > 1));
                            channel.setIsPasswordProtected(megoChannel.isPasswordProtected());

                            // construct current program:
                            final long programStartTimeSeconds = megoChannel.getEpgStart()!=null ?
                                    megoChannel.getEpgStart() : currentDateSeconds;
                            final long programEndTimeSeconds = megoChannel.getEpgEnd()!=null?
                                    megoChannel.getEpgEnd() : currentDateSeconds;
                            final TvProgramTimeInterval programTimeInterval = new TvProgramTimeInterval(programStartTimeSeconds, programEndTimeSeconds, true);
                            final TvGuideProgram channelProgram = new TvGuideProgram(null, id, programTimeInterval, megoChannel.getEpgProgname(), null, null);
                            channelProgram.setDisposition(TvProgramDisposition.LIVE);
                            channel.setCurrentProgram(channelProgram);

                            if ("NO EPG".equals(megoChannel.getEpgProgname())) {
                                channel.setHasSchedule(false);
                                channelProgram.setIsTitleAvailable(false);
                            }

                            if (!tvChannels.containsKey(id))
                                tvChannels.put(id, channel);
                            tvGuideChannels.add(channel);
                        }
                        else {
                            // update existing channels:
                            channel.setNumber(channelNumber++);
                            // Existing channels are renumbered in response order by the same
                            // counter as new ones, so numbering follows the response just as in
                            // importTvGuide. The schedule flags are set in both directions, so a
                            // channel that regains EPG data is marked as having a schedule again.
                            if ("NO EPG".equals(megoChannel.getEpgProgname())) {
                                channel.setHasSchedule(false);
                                channel.getCurrentProgram().setIsTitleAvailable(false);
                            } else {
                                channel.setHasSchedule(true);
                                channel.getCurrentProgram().setIsTitleAvailable(true);
                            }

                            // update current program:
                            final TvGuideProgram program = channel.getCurrentProgram();
                            // The program name is split on newlines: the first line becomes the
                            // title, the second the description, and further lines are dropped.
                            // For example, "News\nMorning edition\nRepeat" gives title "News" and
                            // description "Morning edition". A null or empty name gives two empty
                            // strings.
                            String programTitle = "";
                            String programDescription = "";
                            if (!TextUtils.isEmpty(megoChannel.getEpgProgname())) {
                                final String[] titleAndDescription = megoChannel.getEpgProgname().split("\n");
                                if (titleAndDescription.length > 0) {
                                    programTitle = titleAndDescription[0];
                                    programDescription = titleAndDescription.length > 1 ? titleAndDescription[1] : "";
                                }
                            }

                            // The current program object is kept; only its title, description and
                            // time are replaced.
                            program.setTitle(programTitle);
                            program.setDescription(programDescription);
                            // Unlike the new-channel branch, a missing start or end becomes 0 here
                            // rather than the current time.
                            final long programStartTimeSeconds = megoChannel.getEpgStart() != null ? megoChannel.getEpgStart() : 0;
                            final long programEndTimeSeconds = megoChannel.getEpgEnd() != null ? megoChannel.getEpgEnd() : 0;
                            final TvProgramTimeInterval programTimeInterval = new TvProgramTimeInterval(programStartTimeSeconds,
                                    programEndTimeSeconds, true);
                            program.setTime(programTimeInterval);

                            // The first-wins rule for repeated ids is the same as for new
                            // channels, and the reused object is added to this group's list.
                            if (!tvChannels.containsKey(channel.getId()))
                                tvChannels.put(channel.getId(), channel);
                            tvGuideChannels.add(channel);
                        }
                    }
                }

                tvChannelsByCategory.put(category.getId(), tvGuideChannels);

            } catch (Exception e) {
                Timber.e(e, "%s @importTvGuide Wrong category/channel ID or program start time format in %s",
                        LogTopic.CRITICAL, megoChannelGroup.getName());
            }
        }

        // Only channels present in this response end up in the new channel map. A channel the
        // guide had before but the response omits is not carried over.
        tvGuide.set(tvCategories, tvChannels, tvChannelsByCategory);
    }

    /**
     * Maps one channel's EPG response for one day into a schedule. The day's start is passed to
     * Joda's LocalDate(long), which reads it as epoch milliseconds in the default time zone.
     */
    static TvGuideDaySchedule importTvGuideSchedule(long channelId, long dayStartMillis, int timeShiftHours, MDEpgResponse response) {
        // prepare EPG poster properties:
        final MDPoster posterDescriptor = (response.getPosterDescriptors()==null) || response.getPosterDescriptors().isEmpty()? null :
                response.getPosterDescriptors().get(0);
        // Only the first poster descriptor and its first format are used. Without them, no program
        // in this response gets a poster.
        final String posterUriFormat = (posterDescriptor!=null) && (posterDescriptor.getFormats()!=null)?
                posterDescriptor.getFormats().get(0) : null;

        List<TvGuideProgram> programs = new ArrayList<>();
        if (response.getEpg()!=null)
            for (MDEpg mdEpg: response.getEpg()) {
                Uri posterUri = null;
                List<Uri> posterUriList = new ArrayList<>();
                if (posterUriFormat != null) {
                    try {
                        if (mdEpg.getMainPosterUriPath() != null) {
                            posterUri = Uri.parse(String.format(Locale.US, "%s.%s", mdEpg.getMainPosterUriPath().replaceFirst("http:", "https:"), posterUriFormat));
                            if (mdEpg.getAllPosterUriPaths()!=null) {
                                // The main path is appended to the list returned for all posters
                                // before the loop runs, so the poster list ends with the main
                                // poster too. The list is built only when a main path exists.
                                mdEpg.getAllPosterUriPaths().add(mdEpg.getMainPosterUriPath());
                                for (String path: mdEpg.getAllPosterUriPaths())
                                    posterUriList.add(Uri.parse(String.format(Locale.US, "%s.%s", path.replaceFirst("http:", "https:"), posterUriFormat)));
                            }
                        }
                    }
                    catch (Exception e) {
                        // The failure is logged with the program's start time. The program is
                        // still mapped, with whatever posters were built before the failure.
                        Timber.w(e, "%s @importTvGuideSchedule Cannot parse program poster URI: %d", LogTopic.WARNING, mdEpg.getUtStart());
                    }
                }
                // A NumberFormatException from any step below drops only this program, and the
                // loop goes on with the next entry.
                try {
                    // Each name list is left empty rather than null when the entry has no such
                    // data, and the same holds for credits.
                    final List<String> categories = new ArrayList<>();
                    if (mdEpg.getCategories()!=null)
                        for (MDEpgCategory category: mdEpg.getCategories())
                            categories.add(category.getName());
                    final List<String> countries = new ArrayList<>();
                    if (mdEpg.getCountries()!=null)
                        for (MDEpgCountry country: mdEpg.getCountries())
                            countries.add(country.getName());
                    final List<String> awards = new ArrayList<>();
                    if (mdEpg.getAwards()!=null)
                        for (MDEpgAward award: mdEpg.getAwards())
                            awards.add(award.getName());
                    final List<String> productions = new ArrayList<>();
                    if (mdEpg.getProductions()!=null)
                        for (MDEpgProduction production: mdEpg.getProductions())
                            productions.add(production.getName());
                    final List<TvProgramCredit> credits = new ArrayList<>();
                    if (mdEpg.getCredits()!=null)
                        for (MDEpgCredit mdEpgCredit: mdEpg.getCredits()) {
                            TvProgramRole role;
                            if (mdEpgCredit == null)
                                continue;
                            // The role is matched on the exact lower-case type string. Any other
                            // type string, or a missing one, is mapped to ACTOR.
                            switch (mdEpgCredit.getType() != null ? mdEpgCredit.getType() : "") {
                                case "actor":       role = TvProgramRole.ACTOR; break;
                                case "writer":      role = TvProgramRole.WRITER; break;
                                case "composer":    role = TvProgramRole.COMPOSER; break;
                                case "director":    role = TvProgramRole.DIRECTOR; break;
                                case "producer":    role = TvProgramRole.PRODUCER; break;
                                default:            role = TvProgramRole.ACTOR; break;
                            }
                            if (mdEpgCredit != null) {
                                // Each photo path is parsed on its own, so a bad path is logged
                                // and left out while the credit keeps the rest. The first "http:"
                                // in each path becomes "https:".
                                List<Uri> photoUriList = new ArrayList<>();
                                for (String photoPath: mdEpgCredit.getPhotoUriList())
                                    try {
                                        photoUriList.add(Uri.parse(photoPath.replaceFirst("http:", "https:")));
                                    }
                                    catch (Exception e) {
                                        Timber.w(e, "%s @importTvGuideSchedule Cannot parse program credit photo URI: %s", LogTopic.WARNING, photoPath);
                                    }
                                credits.add(new TvProgramCredit(mdEpgCredit.getName(), role, photoUriList));
                            }
                        }
                    // A rating counts only when it is present and strictly above 0: null, 0.0,
                    // negative values and NaN all become null, since NaN > 0 is false. For
                    // example, 7.4 stays 7.4 and 0.0 becomes null.
                    final Float rateKinopoisk = (mdEpg.getRtKinopoisk()==null) || !(mdEpg.getRtKinopoisk() > 0.0f)? null : mdEpg.getRtKinopoisk();
                    final Float rateImdb = (mdEpg.getRtImdb()==null) || !(mdEpg.getRtImdb() > 0.0f)? null : mdEpg.getRtImdb();

                    // The start time in seconds doubles as the program id. Awards and productions
                    // are flattened to one comma-separated string, so [A, B] gives "A, B" and an
                    // empty list gives "". The archive flag is true only for the value 1.
                    final TvGuideProgram tvGuideProgram = new TvGuideProgram(mdEpg.getUtStart(),
                            channelId,
                            new TvProgramTimeInterval(mdEpg.getUtStart(), mdEpg.getUtStop(), true),
                            mdEpg.getTitle(),
                            mdEpg.getSeason(), mdEpg.getSeries(), mdEpg.getDescription(), posterUri, posterUriList,
                            mdEpg.getReleaseDateString(),
                            Integer.valueOf(mdEpg.getAgeGroup()), categories, countries, credits,
                            TextUtils.join(", ", awards),
                            TextUtils.join(", ", productions),
                            mdEpg.getLanguage(),
                            rateKinopoisk, rateImdb, mdEpg.getHasArchive() == 1);

                    programs.add(tvGuideProgram);
                }
                catch (NumberFormatException e) {
                    Timber.w(e, "%s @importTvGuideSchedule Cannot parse program ID: %d", LogTopic.WARNING, mdEpg.getUtStart());
                }
        }
        // The schedule always carries the given channel id and day with 0 as its third argument.
        // Its program list is empty when the response has no EPG.
        return new TvGuideDaySchedule(channelId, new LocalDate(dayStartMillis), 0, programs);
    }

    /**
     * Reads the login response's service features and settings into one system-settings update:
     * features, languages, stream servers, cache sizes, device models and remote-control codes.
     * They are passed to a single set call at the end.
     */
    static void importServerSettings(TvGuideSettingsSystem tvGuideSettingsSystem, MDLoginResponse response) {
        // service features:
        MDServices services = response.getServices();
        final EnumSet<VideoStreamingService.Feature> videoStreamingServiceFeatures = EnumSet.noneOf(VideoStreamingService.Feature.class);
        // Only one named feature string is checked; without it the feature set stays empty.
        if (services.hasFeature("megogo"))
            videoStreamingServiceFeatures.add(VideoStreamingService.Feature.EXTRA_VOD);

        // server settings:
        MDSettings settings = response.getSettings();

        // available languages list:
        MDLanguageSettings languageSettings = settings.getLanguage();
        List<MDLanguageListItem> languageList = languageSettings!=null ?
                languageSettings.getLanguageList() : null;
        List<TvGuideLanguageOption> tvGuideLanguageOptions;
        // A missing or empty language list falls back to a single English option, so the options
        // list is never empty.
        if ((languageList == null) || languageList.isEmpty()) {
            // add English by default to avoid void language options list:
            tvGuideLanguageOptions = new ArrayList<>(1);
            tvGuideLanguageOptions.add(new TvGuideLanguageOption("en", "en"));
        } else {
            tvGuideLanguageOptions = new ArrayList<>(languageList.size());
            for (MDLanguageListItem mdLanguageListItem: languageList)
                tvGuideLanguageOptions.add(new TvGuideLanguageOption(mdLanguageListItem.getLanguageCode(), mdLanguageListItem.getName()));
        }

        // default language value:
        final String languageCode = languageSettings!=null ? languageSettings.getLanguageSettingValue() : null;
        // The default code also falls back to "en" when the server sends none, whether or not "en"
        // is among the listed options.
        final String defaultLanguageCode = languageCode != null? languageCode : "en";

        // language options:
        final TvGuideLanguageSettingSet tvGuideLanguageSettingSet = new TvGuideLanguageSettingSet(tvGuideLanguageOptions, defaultLanguageCode);

        // available servers list:
        List<TvGuideStreamServerItem> tvGuideServerList;
        TvGuideStreamServerItem tvStreamingServerDefault = null;
        List<MDStreamServerItem> mdServerList = settings.getStreamServers().getList();
        if (mdServerList==null || mdServerList.size()<=0)
            // no servers available:
            tvGuideServerList = new ArrayList<>();
        else {
            // The default server is the selected IP if one was sent, otherwise the first listed
            // server's IP. If no listed item has that IP, the list is still built but the default
            // stays null. If no IP can be chosen at all, the server list is left empty.
            String defaultServerIpAddress = settings.getStreamServers().getSelectedServerIp();
            if (defaultServerIpAddress==null)
                defaultServerIpAddress = mdServerList.get(0).getIp();
            // find the selected server among the listed ones:
            if (defaultServerIpAddress != null) {
                tvGuideServerList = new ArrayList<>();
                for (MDStreamServerItem mdStreamServerItem : mdServerList) {
                    // Each server item uses its IP for both of the first two fields, with the
                    // description as its label.
                    TvGuideStreamServerItem tvServerItem = new TvGuideStreamServerItem(mdStreamServerItem.getIp(),
                            mdStreamServerItem.getIp(),
                            mdStreamServerItem.getDescr(), null);
                    if (defaultServerIpAddress.equals(mdStreamServerItem.getIp()))
                        tvStreamingServerDefault = tvServerItem;
                    tvGuideServerList.add(tvServerItem);
                }
            }
            else tvGuideServerList = new ArrayList<>();
        }

        // stream servers settings:
        final TvGuideStreamServersSet tvGuideStreamServersSet = new TvGuideStreamServersSet(tvGuideServerList, tvStreamingServerDefault);

        // streaming cache:
        TvGuideStreamCacheSizeSet tvGuideStreamCacheSizeSet;
        final MDHttpCaching httpCaching = settings.getHttpCaching();
        // Without caching data the set gets an empty list and a null value.
        if (httpCaching == null)
            tvGuideStreamCacheSizeSet = new TvGuideStreamCacheSizeSet(new ArrayList<>(), null);
        else tvGuideStreamCacheSizeSet = new TvGuideStreamCacheSizeSet(httpCaching.getList(), httpCaching.getValue());

        // device model settings:
        List<TvGuideDeviceModelItem> tvGuideDeviceModelItems = new ArrayList<>();
        final MDDeviceModelSetting deviceModelSetting = settings.getDeviceModelSetting();
        List<MDDeviceModelItem> mdDeviceModelItems = deviceModelSetting != null? deviceModelSetting.getList(): null;
        // With no model list the user sees one entry with id -1, named after this device's model.
        // Otherwise each server model is kept, and any with a negative id is marked as automatic.
        if ((mdDeviceModelItems==null) || mdDeviceModelItems.size()<=0)
            tvGuideDeviceModelItems.add(new TvGuideDeviceModelItem(-1L, TvGuideDeviceModelSetting.getThisDeviceModelName()));
        else
            for (MDDeviceModelItem mdDeviceModelItem: mdDeviceModelItems) {
                TvGuideDeviceModelItem tvGuideDeviceModelItem = new TvGuideDeviceModelItem(mdDeviceModelItem.getId(), mdDeviceModelItem.getName());
                if (mdDeviceModelItem.getId() < 0L)
                    tvGuideDeviceModelItem.setAuto(true);
                tvGuideDeviceModelItems.add(tvGuideDeviceModelItem);
            }
        final Long defaultDeviceModelId = deviceModelSetting != null? settings.getDeviceModelSetting().getValue(): null;

        // A missing default model id falls back to -1.
        final Long tvGuideDeviceModelId = defaultDeviceModelId == null? -1L: defaultDeviceModelId;
        final TvGuideDeviceModelSetting deviceModelSettingSet = new TvGuideDeviceModelSetting(tvGuideDeviceModelItems, tvGuideDeviceModelId);

        // remote control mapping:
        RemoteControlFunctionMapper rcFuncMapper = new RemoteControlFunctionMapper();
        TvGuideRemoteControlSet remoteControlSet = new TvGuideRemoteControlSet();
        // Server codes are mapped first. Entries missing a function name or code are skipped, and
        // so are names the mapper turns into null.
        if (settings.getRcCodes() != null)
            for (MDRcCode mdRcCode: settings.getRcCodes()) {
                final String rcFunctionName = mdRcCode.getFunc();
                final Integer rcCode = mdRcCode.getCode();
                if ((rcFunctionName == null) || (rcCode == null))
                    continue;
                final RemoteControlFunction func = rcFuncMapper.map(rcFunctionName);
                if (func != null)
                    remoteControlSet.put(func, rcCode);
            }
        // add the standard mapping for the key codes that are not mapped yet:
        for (Map.Entry<RemoteControlFunction, Integer> defaultRemoteControlMapEntry:
                rcFuncMapper.getDefaultKeyMap().entrySet()) {
            // Defaults fill gaps by key code only: a default pair is added when its code is not
            // yet bound to any function, so server bindings take precedence. For example, if the
            // server bound code 19 to some function, the default pair using code 19 is not added.
            final Integer defaultKeyCode = defaultRemoteControlMapEntry.getValue();
            if (remoteControlSet.mapCodeToKey(defaultKeyCode) == null)
                remoteControlSet.put(defaultRemoteControlMapEntry.getKey(), defaultKeyCode);
        }

        tvGuideSettingsSystem.set(videoStreamingServiceFeatures, tvGuideLanguageSettingSet, tvGuideStreamServersSet, tvGuideStreamCacheSizeSet, deviceModelSettingSet, remoteControlSet);
    }

    /**
     * Derives the user's subscriptions and time-shift options from the login response. The
     * provider map is read directly, so the response must carry it.
     */
    static void importUserSettings(TvGuideSettingsUser tvGuideSettingsUser, MDLoginResponse response) {
        // user settings:
        MDSettings mdSettings = response.getSettings();

        // user services:
        LinkedHashMap<String, Integer> mdVodProviders = response.getVodProviders();
        final EnumSet<UserService.Subscription> subscriptions = EnumSet.noneOf(UserService.Subscription.class);

        // A provider counts as subscribed only when its value is exactly 1. An absent key, or any
        // other value such as 0 or 2, adds nothing. Each of the two provider keys sets its own
        // flag.
        Integer vodServiceSubscription = mdVodProviders.get("premier");
        if ((vodServiceSubscription != null) && (vodServiceSubscription == 1))
            subscriptions.add(UserService.Subscription.VOD);

        vodServiceSubscription = mdVodProviders.get("megogo");
        if ((vodServiceSubscription != null) && vodServiceSubscription == 1)
            subscriptions.add(UserService.Subscription.EXTRA_VOD);

        // timeshift settings:
        TvTimeShiftSet tvTimeShiftSet = mdSettings.getTimeshift() == null?
                new TvTimeShiftSet(new ArrayList<>(), null) :
                new TvTimeShiftSet(mdSettings.getTimeshift().getList(), mdSettings.getTimeshift().getValue());

        tvGuideSettingsUser.set(subscriptions, tvTimeShiftSet);
    }

    /**
     * Rebuilds only the language setting set from a language response, using the same English
     * fallbacks as importServerSettings. A response without language settings leaves the system
     * settings unchanged.
     */
    static void updateLanguageSettings(MDGetLanguageResponse mdGetLanguageResponse, TvGuideSettingsSystem tvGuideSettingsSystem) {
        if (mdGetLanguageResponse.getLanguageSettings() == null)
            return;

        // available languages list:
        List<MDLanguageListItem> languageList = mdGetLanguageResponse.getLanguageSettings().getLanguageList();
        List<TvGuideLanguageOption> tvGuideLanguageOptions;
        if ((languageList == null) || languageList.isEmpty()) {
            // add English by default to avoid void language options list
            tvGuideLanguageOptions = new ArrayList<>(1);
            tvGuideLanguageOptions.add(new TvGuideLanguageOption("en", "en"));
        } else {
            tvGuideLanguageOptions = new ArrayList<>(languageList.size());
            for (MDLanguageListItem mdLanguageListItem: languageList)
                tvGuideLanguageOptions.add(new TvGuideLanguageOption(mdLanguageListItem.getLanguageCode(), mdLanguageListItem.getName()));
        }

        // default language value:
        String languageCode = mdGetLanguageResponse.getLanguageSettings().getLanguageSettingValue();
        final String defaultLanguageCode = languageCode != null? languageCode : "en";

        // language options:
        final TvGuideLanguageSettingSet tvGuideLanguageSettingSet = new TvGuideLanguageSettingSet(tvGuideLanguageOptions, defaultLanguageCode);

        tvGuideSettingsSystem.setLanguageSettingsSet(tvGuideLanguageSettingSet);
    }

    /**
     * Replaces the device model list from a model response. Unlike importServerSettings, there is
     * no fallback entry here: a missing or empty server list yields an empty item list. The
     * default value is passed on exactly as the response holds it.
     */
    static void updateTvDeviceModels(MDGetDeviceModelResponse mdGetDeviceModelResponse, TvGuideSettingsSystem tvGuideSettingsSystem) {
        List<MDDeviceModelItem> mdDeviceModelItems = mdGetDeviceModelResponse.getSettings().getModels();
        List<TvGuideDeviceModelItem> tvGuideDeviceModelItems = new ArrayList<>();
        if ((mdDeviceModelItems!=null) && mdDeviceModelItems.size()>0)
            for (MDDeviceModelItem mdDeviceModelItem: mdDeviceModelItems) {
                TvGuideDeviceModelItem tvGuideDeviceModelItem = new TvGuideDeviceModelItem(mdDeviceModelItem.getId(), mdDeviceModelItem.getName());
                if (mdDeviceModelItem.getId() < 0L)
                    tvGuideDeviceModelItem.setAuto(true);
                tvGuideDeviceModelItems.add(tvGuideDeviceModelItem);
            }
        final TvGuideDeviceModelSetting deviceModelSettingSet = new TvGuideDeviceModelSetting(tvGuideDeviceModelItems,
                mdGetDeviceModelResponse.getSettings().getDeviceModelSettingValue());

        tvGuideSettingsSystem.setDeviceModelsList(deviceModelSettingSet);
    }

    /**
     * Copies only the login and the package expiry time in Unix seconds into a new Account.
     */
    static Account importAccount(MDAccount mdAccount) {
        Account account = new Account(mdAccount.getLogin());
        account.setPacketExpirationUnixTimeSeconds(mdAccount.getPacketExpire());
        return account;
    }

    static VodGuideDirectory importVodGenres(MDVodGenresResponse mdVodGenresResponse, Context context) {
        List<VodGuideUnit> vodUnits = new ArrayList<>(mdVodGenresResponse.getGenres().size());
        for (MDVodGenre mdVodGenre: mdVodGenresResponse.getGenres())
            try {
                // Each genre becomes a unit with parent -1. A genre whose unit construction throws
                // NumberFormatException is logged and left out, so it adds nothing to the total
                // below.
                VodGuideUnit vodUnit = new VodGuideUnit(mdVodGenre.getId(), -1, mdVodGenre.getName(), mdVodGenre.getCount());
                vodUnits.add(vodUnit);
            }
            catch (NumberFormatException e) {
                Timber.e("%s @importVodGenres: count = %d, %s", LogTopic.CRITICAL, mdVodGenre.getCount(), e.getMessage());
            }
        // Add "Best" and "Last" entries:
        int totalFilmNumber = 0;
        // The total is the sum over genres. For example, counts 10 and 5 give 15, and the final
        // order is Best(15), Last(15), genre 1 (10), genre 2 (5).
        for (VodGuideUnit vodUnit: vodUnits)
            totalFilmNumber += vodUnit.getTotal();
        // The two extra units are inserted at the head in this order, with fixed negative ids and
        // labels from string resources. Both show the total of all genres.
        vodUnits.add(0, new VodGuideUnit(-1001, -1, context.getString(R.string.category_vod_best), totalFilmNumber));
        vodUnits.add(1, new VodGuideUnit(-1002, -1, context.getString(R.string.category_vod_last), totalFilmNumber));

        // All units sit in a single section with id -1 and a null title.
        List<VodGuideSection> vodSections = new ArrayList<>(1);
        vodSections.add(new VodGuideSection(-1, null, vodUnits));
        return new VodGuideDirectory(vodSections);
    }

    /**
     * Maps one page of a VOD listing. Every item carries the section and unit ids of the request
     * that produced it.
     */
    static VodGuideListingPage importVodListing(int sectionId, int unitId, MDVodListResponse mdVodListResponse) {

        // Each row's poster link is a fixed host prefix followed by the row's poster path. Rows
        // carry no description, so null is passed for it.
        List<VodGuideListingItem> vodItems = new ArrayList<>(mdVodListResponse.getRows().size());
        for (MDVodRow mdVodRow: mdVodListResponse.getRows()) {
            VodGuideListingItem vodItem = new VodGuideListingItem(mdVodRow.getId(),
                    sectionId,
                    unitId,
                    mdVodRow.getName(),
                    null,
                    "http://iptv.provider.example/" + mdVodRow.getPoster());
            vodItems.add(vodItem);
        }
        // The page keeps the server's total, count and page number as sent; items are in row
        // order.
        return new VodGuideListingPage(sectionId,
                unitId,
                mdVodListResponse.getTotal(),
                mdVodListResponse.getCount(),
                mdVodListResponse.getPage(),
                vodItems);
    }

    /**
     * Construct VodGuideListingItem with the full film info
     *
     * @param mdGetVodInfoResponse film info response
     *
     * @return VodGuideListingItem
     */
    static VodGuideListingItem importVodInfo(MDVodInfoResponse mdGetVodInfoResponse) {
        // Builds a full item: videos, credits and genres first, then tracks read from the first
        // video only. The section and unit ids are -1 here because no listing request is involved.
        MDVodFilm mdFilm = mdGetVodInfoResponse.getFilm();
        List<VodItemContentListItem> vodContentList = new ArrayList<>();
        List<MDVodVideo> mdVodVideos = mdFilm.getVideos();
        // Video length is in minutes and turned into milliseconds, for example 90 gives 90 * 60 *
        // 1000 = 5,400,000. The long literal makes the result a long.
        if ((mdVodVideos != null) && !mdVodVideos.isEmpty())
            for (MDVodVideo mdVodVideo: mdVodVideos)
                vodContentList.add(new VodItemContentListItem(
                        String.valueOf(mdVodVideo.getId()),
                        mdVodVideo.getUrl(),
                        mdVodVideo.getLenght() * 60 * 1000L,
                        mdVodVideo.getTitle()));

        List<VodParticipantCredit> participantCreditList = new ArrayList<>();
        // Actor and director strings are comma-separated, and each piece is trimmed, so "A, B"
        // gives "A" and "B". Actors come first in the credit list, then directors, none with a
        // photo.
        if ((mdFilm.getActors() != null) && !mdFilm.getActors().isEmpty())
            for (String actorName: mdFilm.getActors().split(","))
                participantCreditList.add(new VodParticipantCredit(actorName.trim(), VodParticipantRole.ACTOR, null));

        if ((mdFilm.getDirector() != null) && !mdFilm.getDirector().isEmpty())
            for (String directorName: mdFilm.getDirector().split(","))
                participantCreditList.add(new VodParticipantCredit(directorName.trim(), VodParticipantRole.DIRECTOR, null));

        List<VodGenre> vodGenres = new ArrayList<>();
        if ((mdFilm.getGenres() != null) && !mdFilm.getGenres().isEmpty())
            for (MDVodGenre mdGenre: mdFilm.getGenres())
                vodGenres.add(new VodGenre(mdGenre.getId(), mdGenre.getName()));

        // The setters chain, each returning the item. Duration uses the same
        // minutes-to-milliseconds rule, the year is the number as text, and the description goes
        // through Utils.stripHtml.
        final VodGuideListingItem vodGuideListingItem = new VodGuideListingItem(mdFilm.getId(),
                -1,
                -1,
                mdFilm.getName(),
                Utils.stripHtml(mdFilm.getDescription()),
                "http://iptv.provider.example/" + mdFilm.getPoster())
            .setDurationMillis(mdFilm.getLenght() * 60 * 1000L)
            .setYear(String.valueOf(mdFilm.getYear()))
            .setCredits(participantCreditList)
            .setCountry(mdFilm.getCountry())
            .setGenres(vodGenres)
            .setVideos(vodContentList);

        // parse audio and caption tracks:
        if ((mdVodVideos != null) && !mdVodVideos.isEmpty()) {
            final List<String> audioTrackTitles = new ArrayList<>();
            final List<String> captionTrackTitles = new ArrayList<>();
            final List<Track> tracks = new ArrayList<>();
            // Each track's language code is shown as the display language of a Locale built from
            // it, in the device's default locale. For example, "de" shows as "German" on an
            // English device.
            for (MDTrack mdTrack : mdVodVideos.get(0).getTracks()) {
                final String trackLanguageName = new Locale(mdTrack.getLanguage()).getDisplayLanguage();
                // Audio tracks are always kept. Any type other than the two cases is ignored, and
                // a Text track with another codec or none is dropped.
                switch (mdTrack.getType()) {
                    case "Audio":
                        audioTrackTitles.add(trackLanguageName);
                        tracks.add(new Track(mdTrack.getStreamId(), TrackType.AUDIO, trackLanguageName));
                        break;
                    case "Text":
                        // only tx3g subtitles are used:
                        if ((mdTrack.getCodec()!=null) && mdTrack.getCodec().equals("tx3g")) {
                            captionTrackTitles.add(trackLanguageName);
                            tracks.add(new Track(mdTrack.getStreamId(), TrackType.SUBTITLES, trackLanguageName));
                            break;
                        }
                }
            }
            // Each list is set only when it is non-empty, so the item keeps its previous value for
            // that field otherwise.
            if (!audioTrackTitles.isEmpty())
                vodGuideListingItem.setAudioTrackTitles(audioTrackTitles);
            if (!captionTrackTitles.isEmpty())
                vodGuideListingItem.setCaptionTrackTitles(captionTrackTitles);
            if (!tracks.isEmpty())
                vodGuideListingItem.setTracks(tracks);
        }

        return vodGuideListingItem;
    }
}
