/*
 * Holds a set of static fields that any code can read or write, and many plain record classes
 * whose public fields are filled by constructors or setters and then read directly. Each nested
 * comparator stores a sign multiplier mod of 1 or -1 and multiplies its result by it to flip the
 * order. Some comparator constructors take a flag named desc and others one named ascending, so
 * passing true gives opposite directions depending on the class. Order, position and number fields
 * go through the private compareNumbers helper, while time and name fields use String.compareTo or
 * compareToIgnoreCase directly.
 */
package com.quaverix.event;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/** Shared state and the model classes the screens, adapters and services pass around. */
public class LocalVariable {

    /**
     * These seven static strings are reachable as LocalVariable.agendaInfo and so on without any
     * instance. Each starts as null and holds whatever was last assigned, for as long as the class
     * stays loaded.
     */
    public static String agendaInfo;
    public static String abstractInfo;
    public static String exhibitorInfo;
    public static String itineraryInfo;
    public static String matchMakingInfo;
    public static String pollingInfo;
    public static String speakerInfo;
    /**
     * The four tab selections are static ints, so each reads 0 until something assigns it, and
     * every caller sees the same value.
     */
    public static int selectedAgendaTab;
    public static int selectedFullItineraryTab;
    public static int selectedItineraryTab;
    public static int selectedSessionListTab;

    /**
     * Compares two strings as whole numbers when both parse as a long, puts numbers ahead of text
     * when only one does, and otherwise compares the text ignoring case. Example: "9" against "10"
     * gives -1 because 9 < 10, where String.compareTo would put "10" first since '1' sorts before
     * '9'. Neither argument may be null, because toNumber calls trim on it.
     */
    private static int compareNumbers(String first, String second) {
        // Both sides are parsed before any branch is chosen, because the branch depends on whether
        // each side is numeric; parsing is repeated on every call and nothing is cached.
        Long firstNumber = toNumber(first);
        Long secondNumber = toNumber(second);
        // Both sides are numeric, so Long.compareTo decides and returns -1, 0 or 1. For example "
        // 7" and "07" both parse to 7 and compare equal.
        if (firstNumber != null && secondNumber != null) {
            return firstNumber.compareTo(secondNumber);
        }
        // Only the first side is numeric, so it sorts ahead of any text whatever that text spells:
        // "3" comes before "A".
        if (firstNumber != null) {
            return -1;
        }
        // This mirrors the branch above: "A" against "3" yields 1. The two branches give matching
        // answers whichever argument comes first, and sorting needs that to stay consistent.
        if (secondNumber != null) {
            return 1;
        }
        // Neither side parses, so the raw strings are compared ignoring case, and "apple" against
        // "Banana" gives a negative result. Surrounding spaces count here, unlike in the numeric
        // path, which trims them.
        return first.compareToIgnoreCase(second);
    }

    /**
     * Returns the long value of the trimmed text, or null when the text is not a whole number
     * within long range, such as "1.5", "12a" or a 20-digit string. A null result sends
     * compareNumbers down its text path.
     */
    private static Long toNumber(String text) {
        try {
            // trim strips leading and trailing whitespace, so " 42 " parses as 42. Long.valueOf
            // also accepts a leading sign, so "-3" and "+3" count as numbers.
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught. A null argument raises NullPointerException
            // from trim, which passes up through compareNumbers and out of the sort that called
            // it.
            return null;
        }
    }

    /**
     * Sorts raw strings with plain String.compareTo, so the order is chronological only when every
     * string uses the same fixed-width layout with the most significant part first. For example,
     * "2:00" sorts after "10:00" because '2' is greater than '1' at the first character.
     */
    public static class CompareTimeStampString implements Comparator<String> {
        /**
         * mod is always 1 or -1 and multiplies each result. String.compareTo can return any
         * magnitude, so callers must look only at the sign.
         */
        private final int mod;

        /**
         * Here true means descending: desc sets mod to -1, which reverses the natural order.
         */
        public CompareTimeStampString(boolean desc) {
            mod = desc ? -1 : 1;
        }

        @Override
        public int compare(String first, String second) {
            // The comparison is case-sensitive, so uppercase letters sort before lowercase ones,
            // and a null element throws NullPointerException.
            return mod * first.compareTo(second);
        }
    }

    /**
     * Stores one author row tied to an abstract through abstractId. Every field is kept as the
     * String passed in, including isPresenting, so readers must interpret any flag text
     * themselves.
     */
    public static class AbstractAuthorObj {
        public String authorId;
        public String abstractId;
        public String authorType;
        public String authorSalutation;
        public String authorFirstName;
        public String authorMiddleName;
        public String authorLastName;
        public String isPresenting;

        /**
         * The parameters map one-to-one onto the fields of the same name; nothing is validated or
         * trimmed.
         */
        public AbstractAuthorObj(String authorId, String abstractId, String authorType,
                String authorSalutation, String authorFirstName, String authorMiddleName,
                String authorLastName, String isPresenting) {
            this.authorId = authorId;
            this.abstractId = abstractId;
            this.authorType = authorType;
            this.authorSalutation = authorSalutation;
            this.authorFirstName = authorFirstName;
            this.authorMiddleName = authorMiddleName;
            this.authorLastName = authorLastName;
            this.isPresenting = isPresenting;
        }
    }

    /**
     * Holds one abstract as flat strings: two title variants, topic and theme ids and titles,
     * keyword, author names, schedule strings, venue, code, equipment and attachments.
     */
    public static class AbstractObj {
        public String abstractId;
        public String abstractTitle;
        /**
         * abstractTitleWithoutSymbol is the field CompareAbstractTitle sorts on, so it must be
         * non-null on every element of a list sorted with that comparator.
         */
        public String abstractTitleWithoutSymbol;
        public String abstractTopicId;
        public String abstractTopicTitle;
        public String abstractThemeId;
        public String abstractThemeTitle;
        public String abstractType;
        public String abstractKeyword;
        public String mainAuthor;
        public String coAuthor;
        public String presentingAuthor;
        /**
         * startDateTime, endDateTime and startDateFilter are plain strings, and nothing in this
         * class parses or checks them.
         */
        public String startDateTime;
        public String endDateTime;
        public String venue;
        public String startDateFilter;
        public String eventId;
        public String code;
        public String presentationEquipment;
        public String attachments;

        public AbstractObj(String abstractId, String abstractTitle, String abstractTitleWithoutSymbol,
                String abstractTopicId, String abstractTopicTitle, String abstractThemeId,
                String abstractThemeTitle, String abstractType, String abstractKeyword, String mainAuthor,
                String coAuthor, String presentingAuthor, String startDateTime, String endDateTime,
                String venue, String startDateFilter, String eventId, String code,
                String presentationEquipment, String attachments) {
            this.abstractId = abstractId;
            this.abstractTitle = abstractTitle;
            this.abstractTitleWithoutSymbol = abstractTitleWithoutSymbol;
            this.abstractTopicId = abstractTopicId;
            this.abstractTopicTitle = abstractTopicTitle;
            this.abstractThemeId = abstractThemeId;
            this.abstractThemeTitle = abstractThemeTitle;
            this.abstractType = abstractType;
            this.abstractKeyword = abstractKeyword;
            this.mainAuthor = mainAuthor;
            this.coAuthor = coAuthor;
            this.presentingAuthor = presentingAuthor;
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
            this.venue = venue;
            this.startDateFilter = startDateFilter;
            this.eventId = eventId;
            this.code = code;
            this.presentationEquipment = presentationEquipment;
            this.attachments = attachments;
        }

        /**
         * Sorts abstracts by abstractTitleWithoutSymbol ignoring case, and never reads
         * abstractTitle. Two abstracts whose stripped titles match compare equal and keep their
         * input order under a stable sort such as List.sort.
         */
        public static class CompareAbstractTitle implements Comparator<AbstractObj> {
            private final int mod;

            /**
             * desc true sets mod to -1, giving Z-to-A order.
             */
            public CompareAbstractTitle(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(AbstractObj first, AbstractObj second) {
                return mod * first.abstractTitleWithoutSymbol
                        .compareToIgnoreCase(second.abstractTitleWithoutSymbol);
            }
        }
    }

    /**
     * Pairs surveyId with dependencyId and carries the dependency's title and description as text.
     * It implements Serializable, so it can be written along with an EngagementSurveyObj that
     * holds it in a list.
     */
    public static class EngagementDependencyObj implements Serializable {
        public String surveyId;
        public String dependencyId;
        public String dependSurveyTitle;
        public String dependSurveyDescription;

        public EngagementDependencyObj(String surveyId, String dependencyId, String dependSurveyTitle,
                String dependSurveyDescription) {
            this.surveyId = surveyId;
            this.dependencyId = dependencyId;
            this.dependSurveyTitle = dependSurveyTitle;
            this.dependSurveyDescription = dependSurveyDescription;
        }
    }

    /**
     * Groups a list of EngagementSurveyObj under one engagement id, name and description. Unlike
     * the survey class it does not implement Serializable, so Java serialization of it throws
     * NotSerializableException.
     */
    public static class EngagementObj {
        public String engagementId;
        public String engagementName;
        public String engagementDescription;
        public ArrayList<EngagementSurveyObj> engagementSurveyObjs;

        /**
         * The list reference is stored as passed, so later additions or removals made through the
         * caller's reference show up here.
         */
        public EngagementObj(String engagementId, String engagementName, String engagementDescription,
                ArrayList<EngagementSurveyObj> engagementSurveyObjs) {
            this.engagementId = engagementId;
            this.engagementName = engagementName;
            this.engagementDescription = engagementDescription;
            this.engagementSurveyObjs = engagementSurveyObjs;
        }
    }

    /**
     * Implements Serializable, and both of its list element types do too, so a whole survey can be
     * written together with its dependencies and questions. No serialVersionUID is declared, so
     * Java derives one from the class shape, and adding or removing a field changes it.
     */
    public static class EngagementSurveyObj implements Serializable {
        public String engagementId;
        public String surveyId;
        /**
         * surveyOrder is text but is sorted numerically through compareNumbers, so "10" follows
         * "9" rather than "1".
         */
        public String surveyOrder;
        public String surveyTitle;
        public String surveyDescription;
        public String surveyType;
        public ArrayList<EngagementDependencyObj> engagementDependencyObjs;
        public ArrayList<EngagementSurveyQuestionObj> engagementSurveyQuestionObjs;

        public EngagementSurveyObj(String engagementId, String surveyId, String surveyOrder,
                String surveyTitle, String surveyDescription, String surveyType,
                ArrayList<EngagementDependencyObj> engagementDependencyObjs,
                ArrayList<EngagementSurveyQuestionObj> engagementSurveyQuestionObjs) {
            this.engagementId = engagementId;
            this.surveyId = surveyId;
            this.surveyOrder = surveyOrder;
            this.surveyTitle = surveyTitle;
            this.surveyDescription = surveyDescription;
            this.surveyType = surveyType;
            this.engagementDependencyObjs = engagementDependencyObjs;
            this.engagementSurveyQuestionObjs = engagementSurveyQuestionObjs;
        }

        /**
         * Orders surveys by surveyOrder through compareNumbers. Orders that do not parse sort
         * after every numeric one and among themselves alphabetically, ignoring case.
         */
        public static class ComparesurveyOrderStamp implements Comparator<EngagementSurveyObj> {
            private final int mod;

            /**
             * desc true puts the highest surveyOrder first.
             */
            public ComparesurveyOrderStamp(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(EngagementSurveyObj first, EngagementSurveyObj second) {
                // The result of compareNumbers is only ever -1, 0, 1 or a compareToIgnoreCase
                // value, and multiplying by mod keeps its sign meaningful.
                return mod * compareNumbers(first.surveyOrder, second.surveyOrder);
            }
        }
    }

    /**
     * One question tied to a survey through surveyId. questionOptions and questionAnswer are
     * single strings, and this class imposes no structure on them.
     */
    public static class EngagementSurveyQuestionObj implements Serializable {
        public String surveyId;
        public String questionId;
        public String questionType;
        public String questionTitle;
        public String questionCompulsory;
        /**
         * questionOrder drives CompareQuestionOrderStamp, so a null value here throws during
         * sorting.
         */
        public String questionOrder;
        public String questionOptions;
        public String questionAnswer;

        public EngagementSurveyQuestionObj(String surveyId, String questionId, String questionType,
                String questionTitle, String questionCompulsory, String questionOrder, String questionOptions,
                String questionAnswer) {
            this.surveyId = surveyId;
            this.questionId = questionId;
            this.questionType = questionType;
            this.questionTitle = questionTitle;
            this.questionCompulsory = questionCompulsory;
            this.questionOrder = questionOrder;
            this.questionOptions = questionOptions;
            this.questionAnswer = questionAnswer;
        }

        /**
         * Uses the same numeric-first rule as the survey comparator: with desc false, orders "1",
         * "x", "10", "2" become "1", "2", "10", "x".
         */
        public static class CompareQuestionOrderStamp implements Comparator<EngagementSurveyQuestionObj> {
            private final int mod;

            /**
             * desc true reverses the whole sequence, so text orders come first and then numbers
             * from highest to lowest.
             */
            public CompareQuestionOrderStamp(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(EngagementSurveyQuestionObj first, EngagementSurveyQuestionObj second) {
                return mod * compareNumbers(first.questionOrder, second.questionOrder);
            }
        }
    }

    /**
     * One floor plan: image URL, actual width and height as text, display order and display name,
     * tied to an event through eventId.
     */
    public static class FloorPlanObj {
        public String floorId;
        public String eventId;
        public String floorURL;
        /**
         * Width and height are stored as strings, so any arithmetic on them needs parsing first.
         */
        public String floorActualWidth;
        public String floorActualHeight;
        public String floorOrder;
        public String floorDisplayName;

        public FloorPlanObj(String floorId, String eventId, String floorURL, String floorActualWidth,
                String floorActualHeight, String floorOrder, String floorDisplayName) {
            this.floorId = floorId;
            this.eventId = eventId;
            this.floorURL = floorURL;
            this.floorActualWidth = floorActualWidth;
            this.floorActualHeight = floorActualHeight;
            this.floorOrder = floorOrder;
            this.floorDisplayName = floorDisplayName;
        }

        /**
         * Sorts floors by floorOrder numerically, so "1", "2", "10" keep that order rather than
         * "1", "10", "2".
         */
        public static class CompareOrder implements Comparator<FloorPlanObj> {
            private final int mod;

            /**
             * desc true puts the highest floorOrder first.
             */
            public CompareOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(FloorPlanObj first, FloorPlanObj second) {
                return mod * compareNumbers(first.floorOrder, second.floorOrder);
            }
        }
    }

    /**
     * Flattens an attendee's profile, a time slot and an appointment's message, status,
     * timestamps, direction and rating into one Serializable record that can be passed as a single
     * object.
     */
    public static class MatchingAppointmentObj implements Serializable {
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;
        public String timeSlotId;
        /**
         * timeSlotDateTime is the only field CompareTimeStamp reads.
         */
        public String timeSlotDateTime;
        public String appointmentId;
        public String requestorMessage;
        public String status;
        public String requestDateTime;
        public String lastUpdateDateTime;
        public String direction;
        public String ratingId;
        public String ratingValue;

        public MatchingAppointmentObj(String attendeeId, String attendeeFirstName, String attendeeMiddleName,
                String attendeeLastName, String attendeeFullName, String attendeePosition,
                String attendeeCompanyName, String attendeePhoto, String timeSlotId, String timeSlotDateTime,
                String appointmentId, String requestorMessage, String status, String requestDateTime,
                String lastUpdateDateTime, String direction, String ratingId, String ratingValue) {
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
            this.timeSlotId = timeSlotId;
            this.timeSlotDateTime = timeSlotDateTime;
            this.appointmentId = appointmentId;
            this.requestorMessage = requestorMessage;
            this.status = status;
            this.requestDateTime = requestDateTime;
            this.lastUpdateDateTime = lastUpdateDateTime;
            this.direction = direction;
            this.ratingId = ratingId;
            this.ratingValue = ratingValue;
        }

        /**
         * Orders appointments by timeSlotDateTime with String.compareTo, which matches time order
         * only when every value shares one zero-padded layout.
         */
        public static class CompareTimeStamp implements Comparator<MatchingAppointmentObj> {
            private final int mod;

            /**
             * Unlike the desc-style comparators, this flag is ascending: true gives mod 1, so the
             * earliest slot comes first.
             */
            public CompareTimeStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(MatchingAppointmentObj first, MatchingAppointmentObj second) {
                return mod * first.timeSlotDateTime.compareTo(second.timeSlotDateTime);
            }
        }
    }

    /**
     * An attendee profile plus archiveId. Its only behaviour is the nested name comparator.
     */
    public static class MatchingArchiveAttendeeObj {
        public String archiveId;
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;

        public MatchingArchiveAttendeeObj(String archiveId, String attendeeId, String attendeeFirstName,
                String attendeeMiddleName, String attendeeLastName, String attendeeFullName,
                String attendeePosition, String attendeeCompanyName, String attendeePhoto) {
            this.archiveId = archiveId;
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /**
         * Sorts by attendeeFullName ignoring case and never reads the first, middle or last name,
         * so attendeeFullName must be non-null on every element.
         */
        public static class CompareNameStamp implements Comparator<MatchingArchiveAttendeeObj> {
            private final int mod;

            /**
             * ascending true keeps A-to-Z order, and false reverses it.
             */
            public CompareNameStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(MatchingArchiveAttendeeObj first, MatchingArchiveAttendeeObj second) {
                return mod * first.attendeeFullName.compareToIgnoreCase(second.attendeeFullName);
            }
        }
    }

    /**
     * Has the same shape as the archive record but is keyed by favouriteId instead of archiveId.
     */
    public static class MatchingFavouriteAttendeeObj {
        public String favouriteId;
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;

        public MatchingFavouriteAttendeeObj(String favouriteId, String attendeeId, String attendeeFirstName,
                String attendeeMiddleName, String attendeeLastName, String attendeeFullName,
                String attendeePosition, String attendeeCompanyName, String attendeePhoto) {
            this.favouriteId = favouriteId;
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /**
         * Follows the same rule as the archive comparator: "alice" and "Alice" compare equal
         * because the comparison ignores case.
         */
        public static class CompareNameStamp implements Comparator<MatchingFavouriteAttendeeObj> {
            private final int mod;

            public CompareNameStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(MatchingFavouriteAttendeeObj first, MatchingFavouriteAttendeeObj second) {
                return mod * first.attendeeFullName.compareToIgnoreCase(second.attendeeFullName);
            }
        }
    }

    /**
     * A Serializable time slot holding a combined date-time, separate date and time strings, a
     * status, and the profile of the attendee attached to the slot.
     */
    public static class MatchingTimeSlotobj implements Serializable {
        public String timeSlotId;
        /**
         * timeSlotDateTime is the sort key of the nested comparator. timeSlotDate and timeSlotTime
         * are stored separately and the comparator never reads them.
         */
        public String timeSlotDateTime;
        public String timeSlotDate;
        public String timeSlotTime;
        public String timeSlotStatus;
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;

        public MatchingTimeSlotobj(String timeSlotId, String timeSlotDateTime, String timeSlotDate,
                String timeSlotTime, String timeSlotStatus, String attendeeId, String attendeeFirstName,
                String attendeeMiddleName, String attendeeLastName, String attendeeFullName,
                String attendeePosition, String attendeeCompanyName, String attendeePhoto) {
            this.timeSlotId = timeSlotId;
            this.timeSlotDateTime = timeSlotDateTime;
            this.timeSlotDate = timeSlotDate;
            this.timeSlotTime = timeSlotTime;
            this.timeSlotStatus = timeSlotStatus;
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /**
         * Orders slots by timeSlotDateTime using case-sensitive String.compareTo and reads no name
         * field.
         */
        public static class CompareNameStamp implements Comparator<MatchingTimeSlotobj> {
            private final int mod;

            /**
             * ascending true puts the earliest slot first, provided all values share one layout.
             */
            public CompareNameStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(MatchingTimeSlotobj first, MatchingTimeSlotobj second) {
                return mod * first.timeSlotDateTime.compareTo(second.timeSlotDateTime);
            }
        }
    }

    /**
     * One attendee record for matching. The request, favourite, archive and exhibitor states are
     * strings rather than booleans, alongside email, badgeName, regType and country.
     */
    public static class SocialMatchingAttendeesObj {
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePhoto;
        public String attendeePosition;
        public String attendeeCompanyName;
        /**
         * These state fields are Strings, so checks against them must compare text; nothing here
         * turns them into booleans.
         */
        public String attendeeSendRequestInSocialMatching;
        public String attendeeReceiveRequestInSocialMatching;
        public String attendeeFavorited;
        public String attendeeArchived;
        public String attendeeExhibitor;
        public String attendeeEmail;
        public String badgeName;
        public String regType;
        public String country;

        public SocialMatchingAttendeesObj(String attendeeId, String attendeeFirstName,
                String attendeeMiddleName, String attendeeLastName, String attendeeFullName,
                String attendeePhoto, String attendeePosition, String attendeeCompanyName,
                String attendeeSendRequestInSocialMatching, String attendeeReceiveRequestInSocialMatching,
                String attendeeFavorited, String attendeeArchived, String attendeeExhibitor,
                String attendeeEmail, String badgeName, String regType, String country) {
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePhoto = attendeePhoto;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeeSendRequestInSocialMatching = attendeeSendRequestInSocialMatching;
            this.attendeeReceiveRequestInSocialMatching = attendeeReceiveRequestInSocialMatching;
            this.attendeeFavorited = attendeeFavorited;
            this.attendeeArchived = attendeeArchived;
            this.attendeeExhibitor = attendeeExhibitor;
            this.attendeeEmail = attendeeEmail;
            this.badgeName = badgeName;
            this.regType = regType;
            this.country = country;
        }

        /**
         * Orders attendees by attendeeFullName ignoring case. Ties keep their input order when the
         * sort used is stable, as List.sort is.
         */
        public static class CompareNameStamp implements Comparator<SocialMatchingAttendeesObj> {
            private final int mod;

            /**
             * ascending true gives A-to-Z order.
             */
            public CompareNameStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(SocialMatchingAttendeesObj first, SocialMatchingAttendeesObj second) {
                return mod * first.attendeeFullName.compareToIgnoreCase(second.attendeeFullName);
            }
        }
    }

    /**
     * One custom field entry for an abstract: the field id, title, a required flag kept as text,
     * and the content.
     */
    public static class abstractCustomFieldObj {
        public String customFieldId;
        public String abstractId;
        public String customFieldRequired;
        public String customFieldTitle;
        public String content;

        public abstractCustomFieldObj(String customFieldId, String abstractId, String customFieldRequired,
                String customFieldTitle, String content) {
            this.customFieldId = customFieldId;
            this.abstractId = abstractId;
            this.customFieldRequired = customFieldRequired;
            this.customFieldTitle = customFieldTitle;
            this.content = content;
        }
    }

    /**
     * One institution entry. The constructor leaves order null, and setupOrder fills it in later.
     */
    public static class abstractInstitutionObj {
        public String id;
        public String name;
        public String department;
        public String city;
        public String country;
        /**
         * order stays null until setupOrder is called. Sorting with CompareOrder before then
         * throws NullPointerException from toNumber.
         */
        public String order;

        public abstractInstitutionObj(String id, String name, String department, String city,
                String country) {
            this.id = id;
            this.name = name;
            this.department = department;
            this.city = city;
            this.country = country;
        }

        /**
         * Must run on every element before a list is sorted with CompareOrder. Calling it again
         * overwrites the previous value.
         */
        public void setupOrder(String order) {
            this.order = order;
        }

        /**
         * Applies numeric-first ordering to order, so "2" comes before "11".
         */
        public static class CompareOrder implements Comparator<abstractInstitutionObj> {
            private final int mod;

            /**
             * ascending true puts the lowest order first.
             */
            public CompareOrder(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(abstractInstitutionObj first, abstractInstitutionObj second) {
                return mod * compareNumbers(first.order, second.order);
            }
        }
    }

    /**
     * A link record joining abstractId, authorId and institutionId. It holds only ids, so names
     * must come from the matching author and institution records.
     */
    public static class abstractInstitutionRelationObj {
        public String abstractId;
        public String authorId;
        public String institutionId;

        public abstractInstitutionRelationObj(String abstractId, String authorId, String institutionId) {
            this.abstractId = abstractId;
            this.authorId = authorId;
            this.institutionId = institutionId;
        }
    }

    /**
     * Just a topic title and a theme title, with no ids.
     */
    public static class abstractTopicObj {
        public String topicTitle;
        public String themeTitle;

        public abstractTopicObj(String topicTitle, String themeTitle) {
            this.topicTitle = topicTitle;
            this.themeTitle = themeTitle;
        }
    }

    /**
     * An id, type, start and end time, title and venue, all strings, with no comparator. The
     * constructor takes the times before the title.
     */
    public static class advertisementAgendaSessionObj {
        public String id;
        public String type;
        public String startTime;
        public String endTime;
        public String title;
        public String venue;

        public advertisementAgendaSessionObj(String id, String type, String startTime, String endTime,
                String title, String venue) {
            this.id = id;
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
            this.title = title;
            this.venue = venue;
        }
    }

    /**
     * One agenda entry. isFav is a real boolean while enableQA is text, so the two flags are
     * tested in different ways.
     */
    public static class agendaObj {
        public String agendaTitle;
        /**
         * agendaStartTime is the field CompareTimeStamp sorts on; agendaEndTime plays no part in
         * the order.
         */
        public String agendaStartTime;
        public String agendaEndTime;
        public String agendaId;
        public String colorCode;
        public String agendaVenue;
        public boolean isFav;
        public String enableQA;
        public String eventId;
        public String description;

        public agendaObj(String agendaTitle, String agendaStartTime, String agendaEndTime, String agendaId,
                String colorCode, String agendaVenue, boolean isFav, String enableQA, String eventId,
                String description) {
            this.agendaTitle = agendaTitle;
            this.agendaStartTime = agendaStartTime;
            this.agendaEndTime = agendaEndTime;
            this.agendaId = agendaId;
            this.colorCode = colorCode;
            this.agendaVenue = agendaVenue;
            this.isFav = isFav;
            this.enableQA = enableQA;
            this.eventId = eventId;
            this.description = description;
        }

        /**
         * Orders entries by agendaStartTime with String.compareTo, so start times must share one
         * layout for the order to be chronological: "09:00" works, but "9:00" would sort after
         * "10:00".
         */
        public static class CompareTimeStamp implements Comparator<agendaObj> {
            private final int mod;

            /**
             * desc true puts the latest start first.
             */
            public CompareTimeStamp(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(agendaObj first, agendaObj second) {
                return mod * first.agendaStartTime.compareTo(second.agendaStartTime);
            }
        }
    }

    /**
     * A bare link between an agenda id, a speaker id and an event id. It has no constructor, so
     * all three fields are null until assigned directly.
     */
    public static class agendaSpeakerObj {
        public String agendaId;
        public String speakerId;
        public String eventId;
    }

    /**
     * One attachment's id, name, type and URL as strings.
     */
    public static class attachmentObj {
        public String id;
        public String attachmentName;
        public String attachmentType;
        public String attachmentURL;

        public attachmentObj(String id, String attachmentName, String attachmentType, String attachmentURL) {
            this.id = id;
            this.attachmentName = attachmentName;
            this.attachmentType = attachmentType;
            this.attachmentURL = attachmentURL;
        }
    }

    /**
     * Built empty and filled through setters. Any field not set stays null.
     */
    public static class attendeeObj {
        public String id;
        public String firstName;
        public String middleName;
        public String lastName;
        public String photoURL;
        public String username;

        /**
         * Each setter only assigns its field, so writing the public field directly has the same
         * effect.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPhotoURL(String photoURL) {
            this.photoURL = photoURL;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Bundles a beacon's identifiers and coordinates with its notification text and action, an
     * attendee, a status and push counters. Every value is a String except messageSendTime.
     */
    public static class beaconObj {
        public String beacon_id;
        public String backgroundMonitoring;
        public String requiredDistance;
        public String beacon_type;
        public String beacon_uuid;
        public String beacon_major;
        /**
         * The field is spelled beaco_minor, and the constructor parameter matches that spelling,
         * so code that reads it must use this exact name.
         */
        public String beaco_minor;
        public String beacon_co_x;
        public String beacon_co_y;
        public String beacon_notify_id;
        public String beacon_notify_title;
        public String beacon_notify_detail;
        public String beacon_notify_action;
        public String attendee_id;
        public String attendee_fullname;
        /**
         * messageSendTime is a boxed Long, so it may be null, and unboxing a null into a long
         * throws NullPointerException.
         */
        public Long messageSendTime;
        public String status;
        /**
         * totalToPush, interval, intervalType and totalHashPushed are strings, so counting or
         * comparing them numerically needs parsing first.
         */
        public String totalToPush;
        public String interval;
        public String intervalType;
        public String totalHashPushed;
        public String eventId;

        public beaconObj(String beacon_id, String backgroundMonitoring, String requiredDistance,
                String beacon_type, String beacon_uuid, String beacon_major, String beaco_minor,
                String beacon_co_x, String beacon_co_y, String beacon_notify_id, String beacon_notify_title,
                String beacon_notify_detail, String beacon_notify_action, String attendee_id,
                String attendee_fullname, Long messageSendTime, String status, String totalToPush,
                String interval, String intervalType, String totalHashPushed, String eventId) {
            this.beacon_id = beacon_id;
            this.backgroundMonitoring = backgroundMonitoring;
            this.requiredDistance = requiredDistance;
            this.beacon_type = beacon_type;
            this.beacon_uuid = beacon_uuid;
            this.beacon_major = beacon_major;
            this.beaco_minor = beaco_minor;
            this.beacon_co_x = beacon_co_x;
            this.beacon_co_y = beacon_co_y;
            this.beacon_notify_id = beacon_notify_id;
            this.beacon_notify_title = beacon_notify_title;
            this.beacon_notify_detail = beacon_notify_detail;
            this.beacon_notify_action = beacon_notify_action;
            this.attendee_id = attendee_id;
            this.attendee_fullname = attendee_fullname;
            this.messageSendTime = messageSendTime;
            this.status = status;
            this.totalToPush = totalToPush;
            this.interval = interval;
            this.intervalType = intervalType;
            this.totalHashPushed = totalHashPushed;
            this.eventId = eventId;
        }
    }

    /**
     * One booth on a floor plan. It is Serializable, has an integer grid position and string
     * metadata, and its exhibitorName is left null by the constructor.
     */
    public static class boothObj implements Serializable {
        public String boothId;
        public String boothNumber;
        /**
         * boothXpos and boothYpos are ints, unlike the string coordinates in cellObj, so they can
         * be used in arithmetic directly.
         */
        public int boothXpos;
        public int boothYpos;
        public String floorPlanId;
        public String rental;
        public String cellString;
        public String eventId;
        public String exhibitorId;
        public String boothSize;
        public String boothType;
        public String numberOfExhibitor;
        public String floorPlanName;
        /**
         * exhibitorName is filled only by setExhibitorName after construction.
         */
        public String exhibitorName;

        public boothObj(String boothId, String boothNumber, int boothXpos, int boothYpos, String floorPlanId,
                String rental, String cellString, String eventId, String exhibitorId, String boothSize,
                String boothType, String numberOfExhibitor, String floorPlanName) {
            this.boothId = boothId;
            this.boothNumber = boothNumber;
            this.boothXpos = boothXpos;
            this.boothYpos = boothYpos;
            this.floorPlanId = floorPlanId;
            this.rental = rental;
            this.cellString = cellString;
            this.eventId = eventId;
            this.exhibitorId = exhibitorId;
            this.boothSize = boothSize;
            this.boothType = boothType;
            this.numberOfExhibitor = numberOfExhibitor;
            this.floorPlanName = floorPlanName;
        }

        public void setExhibitorName(String exhibitorName) {
            this.exhibitorName = exhibitorName;
        }

        /**
         * Sorts booths by boothNumber numerically when both numbers parse. Values like "A1" fall
         * after every plain number and sort among themselves as text, so "12", "A1", "5" becomes
         * "5", "12", "A1".
         */
        public static class CompareBoothNumber implements Comparator<boothObj> {
            private final int mod;

            /**
             * desc true reverses that order.
             */
            public CompareBoothNumber(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(boothObj first, boothObj second) {
                return mod * compareNumbers(first.boothNumber, second.boothNumber);
            }
        }
    }

    /**
     * One rating entry for an event: a rating label, a value and an order, all stored as strings,
     * with no comparator of its own.
     */
    public static class businessMatchingRatingObj {
        public String id;
        public String eventId;
        public String rating;
        public String value;
        public String order;

        public businessMatchingRatingObj(String id, String eventId, String rating, String value,
                String order) {
            this.id = id;
            this.eventId = eventId;
            this.rating = rating;
            this.value = value;
            this.order = order;
        }
    }

    /**
     * One grid cell's id, x position, y position and type, all as strings.
     */
    public static class cellObj {
        public String id;
        public String xPos;
        public String yPos;
        public String type;

        public cellObj(String id, String xPos, String yPos, String type) {
            this.id = id;
            this.xPos = xPos;
            this.yPos = yPos;
            this.type = type;
        }

        /**
         * Orders cells by xPos numerically, so "10" follows "9".
         */
        public static class CompareXPos implements Comparator<cellObj> {
            private final int mod;

            public CompareXPos(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(cellObj first, cellObj second) {
                return mod * compareNumbers(first.xPos, second.xPos);
            }
        }

        /**
         * Orders cells by yPos in the same way. Sorting first with CompareXPos and then with
         * CompareYPos using a stable sort such as Collections.sort groups cells by row and keeps
         * the x order inside each row.
         */
        public static class CompareYPos implements Comparator<cellObj> {
            private final int mod;

            /**
             * desc true puts the largest yPos first; a non-numeric yPos still sorts after all
             * numeric ones in ascending mode and before them in descending mode.
             */
            public CompareYPos(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(cellObj first, cellObj second) {
                return mod * compareNumbers(first.yPos, second.yPos);
            }
        }
    }

    /**
     * A certificate's id, event, name, remote URL and local file path, all as strings.
     */
    public static class certificateObj {
        public String certId;
        public String eventId;
        public String certName;
        public String certUrl;
        public String certLocalPath;

        public certificateObj(String certId, String eventId, String certName, String certUrl,
                String certLocalPath) {
            this.certId = certId;
            this.eventId = eventId;
            this.certName = certName;
            this.certUrl = certUrl;
            this.certLocalPath = certLocalPath;
        }

        /**
         * Orders certificates by certName ignoring case. A null name throws NullPointerException.
         */
        public static class CompareName implements Comparator<certificateObj> {
            private final int mod;

            public CompareName(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(certificateObj first, certificateObj second) {
                return mod * first.certName.compareToIgnoreCase(second.certName);
            }
        }
    }

    /**
     * One contact entry: type, description, phone, mobile, fax, email, two address lines, city and
     * postal code.
     */
    public static class contactObj {
        public String contactId;
        public String contactType;
        public String contactDescription;
        public String contactPhoneNumber;
        public String contactMobileNumber;
        public String contactFax;
        public String contactEmail;
        public String contactAddress1;
        public String contactAddress2;
        public String contactCity;
        public String contactPostalCode;

        public contactObj(String contactId, String contactType, String contactDescription,
                String contactPhoneNumber, String contactMobileNumber, String contactFax, String contactEmail,
                String contactAddress1, String contactAddress2, String contactCity,
                String contactPostalCode) {
            this.contactId = contactId;
            this.contactType = contactType;
            this.contactDescription = contactDescription;
            this.contactPhoneNumber = contactPhoneNumber;
            this.contactMobileNumber = contactMobileNumber;
            this.contactFax = contactFax;
            this.contactEmail = contactEmail;
            this.contactAddress1 = contactAddress1;
            this.contactAddress2 = contactAddress2;
            this.contactCity = contactCity;
            this.contactPostalCode = contactPostalCode;
        }

        /**
         * Sorts contacts by contactDescription ignoring case and reads no other field.
         */
        public static class CompareName implements Comparator<contactObj> {
            private final int mod;

            public CompareName(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(contactObj first, contactObj second) {
                return mod * first.contactDescription.compareToIgnoreCase(second.contactDescription);
            }
        }
    }

    /**
     * An entry record with no constructor: drawerTitle and URL start null, drawerIcon starts at 0,
     * and both booleans start false until assigned.
     */
    public static class drawerObj {
        public String drawerTitle;
        public int drawerIcon;
        public String URL;
        public boolean isReplaceImage;
        public boolean isNewMessage;
    }

    /**
     * One advertisement: image URL, website, event, order, a link target and an exhibitor id.
     */
    public static class eventAdvertisementObj {
        public String advertisementId;
        public String adImageURL;
        public String adWebsite;
        public String eventId;
        public String order;
        public String linkTo;
        public String exhibitorId;

        public eventAdvertisementObj(String advertisementId, String adImageURL, String adWebsite,
                String eventId, String order, String linkTo, String exhibitorId) {
            this.advertisementId = advertisementId;
            this.adImageURL = adImageURL;
            this.adWebsite = adWebsite;
            this.eventId = eventId;
            this.order = order;
            this.linkTo = linkTo;
            this.exhibitorId = exhibitorId;
        }

        /**
         * Applies numeric-first ordering to order, so "3" precedes "20" and non-numeric orders
         * come last when ascending.
         */
        public static class CompareOrder implements Comparator<eventAdvertisementObj> {
            private final int mod;

            public CompareOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(eventAdvertisementObj first, eventAdvertisementObj second) {
                return mod * compareNumbers(first.order, second.order);
            }
        }
    }

    /**
     * One information block with a header, content and an order string.
     */
    public static class eventInfoObj {
        public String informationId;
        public String informationHeader;
        public String informationContent;
        public String informationOrder;

        public eventInfoObj(String informationId, String informationHeader, String informationContent,
                String informationOrder) {
            this.informationId = informationId;
            this.informationHeader = informationHeader;
            this.informationContent = informationContent;
            this.informationOrder = informationOrder;
        }

        /**
         * Sorts by informationOrder numerically. Entries whose order does not parse are placed
         * after every numeric one.
         */
        public static class CompareOrder implements Comparator<eventInfoObj> {
            private final int mod;

            public CompareOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(eventInfoObj first, eventInfoObj second) {
                return mod * compareNumbers(first.informationOrder, second.informationOrder);
            }
        }
    }

    /**
     * One event's title, times, icon, banner, pages, place and theme, together with an attendee's
     * id, code and names, all stored as strings.
     */
    public static class eventObj {
        public String eventTitle;
        public String eventStartTime;
        public String eventEndTime;
        public String eventId;
        public String eventIconUrl;
        public String eventVenue;
        public String eventBanner;
        public String eventAttendeeCode;
        public String eventAttendeeFirstName;
        public String eventAttendeeMiddleName;
        public String eventAttendeeLastName;
        public String eventHomePage;
        public String eventWebSite;
        public String eventAttendeeId;
        /**
         * Latitude and longitude stay as strings, so a reader must parse them to numbers before
         * use.
         */
        public String eventLatitude;
        public String eventLongitude;
        public String eventPlaceName;
        public String eventThemeColor;
        public String eventBackgroundImage;

        public eventObj(String eventTitle, String eventStartTime, String eventEndTime, String eventId,
                String eventIconUrl, String eventVenue, String eventBanner, String eventAttendeeCode,
                String eventAttendeeFirstName, String eventAttendeeMiddleName, String eventAttendeeLastName,
                String eventHomePage, String eventWebSite, String eventAttendeeId, String eventLatitude,
                String eventLongitude, String eventPlaceName, String eventThemeColor,
                String eventBackgroundImage) {
            this.eventTitle = eventTitle;
            this.eventStartTime = eventStartTime;
            this.eventEndTime = eventEndTime;
            this.eventId = eventId;
            this.eventIconUrl = eventIconUrl;
            this.eventVenue = eventVenue;
            this.eventBanner = eventBanner;
            this.eventAttendeeCode = eventAttendeeCode;
            this.eventAttendeeFirstName = eventAttendeeFirstName;
            this.eventAttendeeMiddleName = eventAttendeeMiddleName;
            this.eventAttendeeLastName = eventAttendeeLastName;
            this.eventHomePage = eventHomePage;
            this.eventWebSite = eventWebSite;
            this.eventAttendeeId = eventAttendeeId;
            this.eventLatitude = eventLatitude;
            this.eventLongitude = eventLongitude;
            this.eventPlaceName = eventPlaceName;
            this.eventThemeColor = eventThemeColor;
            this.eventBackgroundImage = eventBackgroundImage;
        }

        /**
         * Orders events by eventStartTime with case-sensitive String.compareTo, so every start
         * time must share one layout.
         */
        public static class CompareTimeStamp implements Comparator<eventObj> {
            private final int mod;

            /**
             * The flag is ascending, so true gives mod 1 and the earliest event first.
             */
            public CompareTimeStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(eventObj first, eventObj second) {
                return mod * first.eventStartTime.compareTo(second.eventStartTime);
            }
        }
    }

    /**
     * A sponsor with contact details, a logo, a title and two independent ordering keys, order and
     * typeOrder, each with its own comparator.
     */
    public static class eventSponsorObj {
        public String id;
        public String name;
        public String description;
        public String addr1;
        public String addr2;
        public String city;
        public String country;
        public String postalCode;
        public String website;
        public String email;
        public String phoneNumber;
        public String fax;
        public String logo;
        public String order;
        public String sponsorTitle;
        public String typeOrder;

        public eventSponsorObj(String id, String name, String description, String addr1, String addr2,
                String city, String country, String postalCode, String website, String email,
                String phoneNumber, String fax, String logo, String order, String sponsorTitle,
                String typeOrder) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.addr1 = addr1;
            this.addr2 = addr2;
            this.city = city;
            this.country = country;
            this.postalCode = postalCode;
            this.website = website;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.fax = fax;
            this.logo = logo;
            this.order = order;
            this.sponsorTitle = sponsorTitle;
            this.typeOrder = typeOrder;
        }

        /**
         * Applies numeric-first ordering to order.
         */
        public static class CompareOrder implements Comparator<eventSponsorObj> {
            private final int mod;

            public CompareOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(eventSponsorObj first, eventSponsorObj second) {
                return mod * compareNumbers(first.order, second.order);
            }
        }

        /**
         * Applies numeric-first ordering to typeOrder. To order by typeOrder and then by order,
         * sort with CompareOrder first and CompareTypeOrder second using a stable sort.
         */
        public static class CompareTypeOrder implements Comparator<eventSponsorObj> {
            private final int mod;

            /**
             * desc true puts the highest typeOrder first while a stable sort still keeps the
             * earlier order among equal keys.
             */
            public CompareTypeOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(eventSponsorObj first, eventSponsorObj second) {
                return mod * compareNumbers(first.typeOrder, second.typeOrder);
            }
        }
    }

    /**
     * Ties an exhibitor to a booth on a floor plan and records the booth position and its start
     * and end x and y values as ints. Nothing here checks that a start value does not exceed its
     * end value.
     */
    public static class exhibitorBoothObj {
        public String exhibitorId;
        public String boothId;
        public String boothNumber;
        public int boothXpos;
        public int boothYpos;
        public int boothStartXPos;
        public int boothEndXPos;
        public int boothStartYPos;
        public int boothEndYPos;
        public String floorPlanId;

        public exhibitorBoothObj(String exhibitorId, String boothId, String boothNumber, int boothXpos,
                int boothYpos, int boothStartXPos, int boothEndXPos, int boothStartYPos, int boothEndYPos,
                String floorPlanId) {
            this.exhibitorId = exhibitorId;
            this.boothId = boothId;
            this.boothNumber = boothNumber;
            this.boothXpos = boothXpos;
            this.boothYpos = boothYpos;
            this.boothStartXPos = boothStartXPos;
            this.boothEndXPos = boothEndXPos;
            this.boothStartYPos = boothStartYPos;
            this.boothEndYPos = boothEndYPos;
            this.floorPlanId = floorPlanId;
        }
    }

    /**
     * One exhibitor with contact data, logo, attachment, type, typeId, typeOrder and order, all as
     * strings.
     */
    public static class exhibitorObj {
        public String exhibitorName;
        public String exhibitorDescription;
        public String exhibitorId;
        public String exhibitorLogo;
        public String exhibitorAppointmentTime;
        public String type;
        public String typeId;
        public String typeOrder;
        public String country;
        public String address;
        public String phoneNumber;
        public String fax;
        public String email;
        public String postCode;
        public String attachment;
        public String eventId;
        public String order;

        public exhibitorObj(String exhibitorName, String exhibitorDescription, String exhibitorId,
                String exhibitorLogo, String exhibitorAppointmentTime, String type, String typeId,
                String typeOrder, String country, String address, String phoneNumber, String fax,
                String email, String postCode, String attachment, String eventId, String order) {
            this.exhibitorName = exhibitorName;
            this.exhibitorDescription = exhibitorDescription;
            this.exhibitorId = exhibitorId;
            this.exhibitorLogo = exhibitorLogo;
            this.exhibitorAppointmentTime = exhibitorAppointmentTime;
            this.type = type;
            this.typeId = typeId;
            this.typeOrder = typeOrder;
            this.country = country;
            this.address = address;
            this.phoneNumber = phoneNumber;
            this.fax = fax;
            this.email = email;
            this.postCode = postCode;
            this.attachment = attachment;
            this.eventId = eventId;
            this.order = order;
        }

        /**
         * Orders exhibitors by exhibitorName ignoring case.
         */
        public static class CompareExhibitorName implements Comparator<exhibitorObj> {
            private final int mod;

            public CompareExhibitorName(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(exhibitorObj first, exhibitorObj second) {
                return mod * first.exhibitorName.compareToIgnoreCase(second.exhibitorName);
            }
        }

        /**
         * Applies numeric-first ordering to order.
         */
        public static class CompareOrder implements Comparator<exhibitorObj> {
            private final int mod;

            public CompareOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(exhibitorObj first, exhibitorObj second) {
                return mod * compareNumbers(first.order, second.order);
            }
        }

        /**
         * Applies numeric-first ordering to typeOrder. To combine it with another key, sort by
         * that key first and with this comparator last, using a stable sort.
         */
        public static class CompareTypeOrder implements Comparator<exhibitorObj> {
            private final int mod;

            public CompareTypeOrder(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(exhibitorObj first, exhibitorObj second) {
                return mod * compareNumbers(first.typeOrder, second.typeOrder);
            }
        }
    }

    /**
     * One comment on a feed item, linked through feedId, with the commenter's id, username and
     * names.
     */
    public static class feedCommentObj {
        public String id;
        public String feedId;
        public String comment;
        public String timestamp;
        public String isShown;
        public String attendeeId;
        public String username;
        public String firstName;
        public String middleName;
        public String lastName;

        public feedCommentObj(String id, String feedId, String comment, String timestamp, String isShown,
                String attendeeId, String username, String firstName, String middleName, String lastName) {
            this.id = id;
            this.feedId = feedId;
            this.comment = comment;
            this.timestamp = timestamp;
            this.isShown = isShown;
            this.attendeeId = attendeeId;
            this.username = username;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
        }
    }

    /**
     * One favourite on a feed item. It has the same shape as the comment record, with favType in
     * place of the comment text.
     */
    public static class feedFavObj {
        public String id;
        public String feedId;
        public String favType;
        public String timestamp;
        public String isShown;
        public String attendeeId;
        public String username;
        public String firstName;
        public String middleName;
        public String lastName;

        public feedFavObj(String id, String feedId, String favType, String timestamp, String isShown,
                String attendeeId, String username, String firstName, String middleName, String lastName) {
            this.id = id;
            this.feedId = feedId;
            this.favType = favType;
            this.timestamp = timestamp;
            this.isShown = isShown;
            this.attendeeId = attendeeId;
            this.username = username;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
        }
    }

    /**
     * One media item attached to a feed post through feedId, with a caption, media id, type and
     * timestamp.
     */
    public static class feedMediaObj {
        public String id;
        public String feedId;
        public String caption;
        public String mediaId;
        public String type;
        public String timestamp;
        public String isShown;

        public feedMediaObj(String id, String feedId, String caption, String mediaId, String type,
                String timestamp, String isShown) {
            this.id = id;
            this.feedId = feedId;
            this.caption = caption;
            this.mediaId = mediaId;
            this.type = type;
            this.timestamp = timestamp;
            this.isShown = isShown;
        }
    }

    /**
     * One feed post built empty and filled through setters. It holds its media, comments and
     * favourites as lists, plus isFav and favId.
     */
    public static class feedObj {
        public String id;
        public String eventId;
        public String attendeeId;
        public String type;
        public String feeds;
        public String timestamp;
        public String isShown;
        public String username;
        public String firstName;
        public String middleName;
        public String lastName;
        /**
         * The three list fields stay null until their setters run, so code that iterates them must
         * set them first or handle null.
         */
        public ArrayList<feedMediaObj> feedMediaObjs;
        public ArrayList<feedCommentObj> commentObjs;
        public ArrayList<feedFavObj> favObjs;
        /**
         * isFav is a primitive boolean that starts false, while favId stays null until setFavId
         * runs.
         */
        public boolean isFav;
        public String favId;

        public void setId(String id) {
            this.id = id;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setAttendeeId(String attendeeId) {
            this.attendeeId = attendeeId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFeeds(String feeds) {
            this.feeds = feeds;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setIsShown(String isShown) {
            this.isShown = isShown;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        /**
         * Each list setter stores the given reference itself, so later changes to that list show
         * through this object.
         */
        public void setFeedMediaObjs(ArrayList<feedMediaObj> feedMediaObjs) {
            this.feedMediaObjs = feedMediaObjs;
        }

        public void setCommentObjs(ArrayList<feedCommentObj> commentObjs) {
            this.commentObjs = commentObjs;
        }

        public void setFavObjs(ArrayList<feedFavObj> favObjs) {
            this.favObjs = favObjs;
        }

        public void setIsFav(boolean isFav) {
            this.isFav = isFav;
        }

        public void setFavId(String favId) {
            this.favId = favId;
        }

        /**
         * Orders posts by timestamp as text. Numeric timestamps of different lengths do not sort
         * numerically here: "999" sorts after "1000" because '9' is greater than '1'.
         */
        public static class CompareTimeStamp implements Comparator<feedObj> {
            private final int mod;

            /**
             * ascending true gives mod 1.
             */
            public CompareTimeStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(feedObj first, feedObj second) {
                return mod * first.timestamp.compareTo(second.timestamp);
            }
        }
    }

    /**
     * A one-field record with an explicit public no-argument constructor, so an instance can be
     * created empty and group_title assigned afterwards.
     */
    public static class firebaseGroupClass {
        public String group_title;

        public firebaseGroupClass() {
        }
    }

    /**
     * Holds a creator, a creation time and a message body as strings, all null after the
     * no-argument constructor.
     */
    public static class firebaseMessageClass {
        public String create_by;
        public String create_time;
        public String message_body;

        public firebaseMessageClass() {
        }
    }

    /**
     * A Serializable user record with public fields and setters. The setter names differ from the
     * field names: setId writes user_id, setFullName writes full_name and setPhotoURL writes
     * photo_URL.
     */
    public static class firebaseUserClass implements Serializable {
        public String user_id;
        public String full_name;
        public String photo_URL;
        public String username;

        public firebaseUserClass() {
        }

        public void setId(String user_id) {
            this.user_id = user_id;
        }

        public void setFullName(String full_name) {
            this.full_name = full_name;
        }

        public void setPhotoURL(String photo_URL) {
            this.photo_URL = photo_URL;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * A group_id plus two long timestamps that start at 0. Because they are primitives, they
     * compare numerically without parsing.
     */
    public static class firebaseUserListeningGroupClass {
        public String group_id;
        public long last_edit_timestamp;
        public long last_seen_timestamp;

        public firebaseUserListeningGroupClass() {
        }
    }

    /**
     * One itinerary line with type, type id, title, subtitle, times and venue. isAdded is a
     * boolean while isPurchased is a String.
     */
    public static class fullItineraryObj {
        public String itemId;
        public String itemType;
        public String itemTypeId;
        public String itemTitle;
        public String itemSubTitle;
        public String itemStartTime;
        public String itemEndTime;
        public boolean isAdded;
        public String isPurchased;
        public String venue;

        public fullItineraryObj(String itemId, String itemType, String itemTypeId, String itemTitle,
                String itemSubTitle, String itemStartTime, String itemEndTime, boolean isAdded,
                String isPurchased, String venue) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.itemTypeId = itemTypeId;
            this.itemTitle = itemTitle;
            this.itemSubTitle = itemSubTitle;
            this.itemStartTime = itemStartTime;
            this.itemEndTime = itemEndTime;
            this.isAdded = isAdded;
            this.isPurchased = isPurchased;
            this.venue = venue;
        }

        /**
         * Orders items by itemStartTime using String.compareTo, which is chronological only under
         * a fixed-width layout.
         */
        public static class CompareFullItineraryTime implements Comparator<fullItineraryObj> {
            private final int mod;

            /**
             * ascending true puts the earliest item first.
             */
            public CompareFullItineraryTime(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(fullItineraryObj first, fullItineraryObj second) {
                return mod * first.itemStartTime.compareTo(second.itemStartTime);
            }
        }
    }

    /**
     * A Serializable ad record with type, link, duration, hyperlink and order, all strings.
     * adDuration must be parsed before it can be used as a number.
     */
    public static class fullScreenAdObj implements Serializable {
        public String adType;
        public String adLink;
        public String adDuration;
        public String adHyperLink;
        public String adOrder;

        public fullScreenAdObj(String adType, String adLink, String adDuration, String adHyperLink,
                String adOrder) {
            this.adType = adType;
            this.adLink = adLink;
            this.adDuration = adDuration;
            this.adHyperLink = adHyperLink;
            this.adOrder = adOrder;
        }

        /**
         * Applies numeric-first ordering to adOrder, so "2" plays before "10" when ascending.
         */
        public static class CompareOrder implements Comparator<fullScreenAdObj> {
            private final int mod;

            public CompareOrder(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(fullScreenAdObj first, fullScreenAdObj second) {
                return mod * compareNumbers(first.adOrder, second.adOrder);
            }
        }
    }

    /**
     * A post's id, image URL, creation time, caption and link as strings, with no comparator.
     */
    public static class instagramObj {
        public String id;
        public String imageURL;
        public String createdTime;
        public String caption;
        public String link;

        public instagramObj(String id, String imageURL, String createdTime, String caption, String link) {
            this.id = id;
            this.imageURL = imageURL;
            this.createdTime = createdTime;
            this.caption = caption;
            this.link = link;
        }
    }

    /**
     * An appointment with receiver id and name, slot id, date, start and end times, type, status
     * and direction, all text.
     */
    public static class matchMakingAppointmentObj {
        public String appointmentId;
        public String receiverId;
        public String receiverName;
        public String timeSlotId;
        public String startDate;
        public String startTime;
        public String endTime;
        public String type;
        public String status;
        public String direction;

        public matchMakingAppointmentObj(String appointmentId, String receiverId, String receiverName,
                String timeSlotId, String startDate, String startTime, String endTime, String type,
                String status, String direction) {
            this.appointmentId = appointmentId;
            this.receiverId = receiverId;
            this.receiverName = receiverName;
            this.timeSlotId = timeSlotId;
            this.startDate = startDate;
            this.startTime = startTime;
            this.endTime = endTime;
            this.type = type;
            this.status = status;
            this.direction = direction;
        }
    }

    /**
     * An attendee's contact and company data, isReceiveRequest kept as text, and a photo URL.
     */
    public static class matchMakingAttendeeObj {
        public String id;
        public String email;
        public String salutation;
        public String firstName;
        public String middleName;
        public String lastName;
        public String companyName;
        public String title;
        public String workNumber;
        public String mobileNumber;
        public String isReceiveRequest;
        public String photoURL;

        public matchMakingAttendeeObj(String id, String email, String salutation, String firstName,
                String middleName, String lastName, String companyName, String title, String workNumber,
                String mobileNumber, String isReceiveRequest, String photoURL) {
            this.id = id;
            this.email = email;
            this.salutation = salutation;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.companyName = companyName;
            this.title = title;
            this.workNumber = workNumber;
            this.mobileNumber = mobileNumber;
            this.isReceiveRequest = isReceiveRequest;
            this.photoURL = photoURL;
        }

        /**
         * Builds each sort key from firstName, a space and lastName, leaving out middleName and
         * salutation, and compares the keys ignoring case. "Ann Bo" precedes "ann Lee" because
         * after the equal "ann " the 'b' sorts before the 'l'. A null name part becomes the text
         * "null" through string concatenation rather than throwing.
         */
        public static class CompareName implements Comparator<matchMakingAttendeeObj> {
            private final int mod;

            /**
             * ascending true keeps A-to-Z order.
             */
            public CompareName(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(matchMakingAttendeeObj first, matchMakingAttendeeObj second) {
                String firstName = first.firstName + " " + first.lastName;
                String secondName = second.firstName + " " + second.lastName;
                return mod * firstName.compareToIgnoreCase(secondName);
            }
        }
    }

    /**
     * A time slot with event id, date, start and end times, a description and a status, all as
     * strings.
     */
    public static class matchMakingCommonTimeSlot {
        public String timeSlotId;
        public String eventId;
        public String date;
        public String startTime;
        public String endTime;
        public String description;
        public String status;

        public matchMakingCommonTimeSlot(String timeSlotId, String eventId, String date, String startTime,
                String endTime, String description, String status) {
            this.timeSlotId = timeSlotId;
            this.eventId = eventId;
            this.date = date;
            this.startTime = startTime;
            this.endTime = endTime;
            this.description = description;
            this.status = status;
        }
    }

    /**
     * An itinerary entry with a type, type id, a text field and start and end times.
     */
    public static class myItineraryObj {
        public String myItineraryId;
        public String myItineraryType;
        public String myItineraryTypeId;
        public String myItineraryString;
        public String myItineraryStartTime;
        public String myItineraryEndTime;

        public myItineraryObj(String myItineraryId, String myItineraryType, String myItineraryTypeId,
                String myItineraryString, String myItineraryStartTime, String myItineraryEndTime) {
            this.myItineraryId = myItineraryId;
            this.myItineraryType = myItineraryType;
            this.myItineraryTypeId = myItineraryTypeId;
            this.myItineraryString = myItineraryString;
            this.myItineraryStartTime = myItineraryStartTime;
            this.myItineraryEndTime = myItineraryEndTime;
        }

        /**
         * Orders entries by myItineraryStartTime with String.compareTo, and ascending true puts
         * the earliest first.
         */
        public static class CompareMyItineraryTime implements Comparator<myItineraryObj> {
            private final int mod;

            public CompareMyItineraryTime(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(myItineraryObj first, myItineraryObj second) {
                return mod * first.myItineraryStartTime.compareTo(second.myItineraryStartTime);
            }
        }
    }

    /**
     * A Serializable itinerary entry built through setters, holding schedule fields plus receiver
     * and requester profile fields. Any field not set stays null.
     */
    public static class myItineraryObj2 implements Serializable {
        public String typeId;
        public String typeTitle;
        public String date;
        public String startTime;
        public String endTime;
        public String venue;
        public String type;
        public String text;
        public String typeCode;
        public String makingType;
        public String receiverId;
        public String receiverName;
        public String receiverPhoto;
        public String receiverCountry;
        public String requesterId;
        public String requesterName;
        public String requesterCompany;
        public String requesterCountry;
        public String requesterFirstName;
        public String requesterLastName;
        public String requesterMessage;
        public String requesterPhoto;
        public String requesterPosition;

        /**
         * Every setter in this class only assigns its own field, so the order in which they are
         * called does not matter.
         */
        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public void setTypeTitle(String typeTitle) {
            this.typeTitle = typeTitle;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setVenue(String venue) {
            this.venue = venue;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public void setMakingType(String makingType) {
            this.makingType = makingType;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public void setReceiverPhoto(String receiverPhoto) {
            this.receiverPhoto = receiverPhoto;
        }

        public void setReceiverCountry(String receiverCountry) {
            this.receiverCountry = receiverCountry;
        }

        public void setRequesterId(String requesterId) {
            this.requesterId = requesterId;
        }

        public void setRequesterName(String requesterName) {
            this.requesterName = requesterName;
        }

        public void setRequesterCompany(String requesterCompany) {
            this.requesterCompany = requesterCompany;
        }

        public void setRequesterCountry(String requesterCountry) {
            this.requesterCountry = requesterCountry;
        }

        public void setRequesterFirstName(String requesterFirstName) {
            this.requesterFirstName = requesterFirstName;
        }

        public void setRequesterLastName(String requesterLastName) {
            this.requesterLastName = requesterLastName;
        }

        public void setRequesterMessage(String requesterMessage) {
            this.requesterMessage = requesterMessage;
        }

        public void setRequesterPhoto(String requesterPhoto) {
            this.requesterPhoto = requesterPhoto;
        }

        public void setRequesterPosition(String requesterPosition) {
            this.requesterPosition = requesterPosition;
        }

        /**
         * Sorts by startTime only; date is not read. Two entries with the same startTime on
         * different dates compare equal and keep their input order under a stable sort.
         */
        public static class CompareStartTime implements Comparator<myItineraryObj2> {
            private final int mod;

            /**
             * ascending true gives mod 1.
             */
            public CompareStartTime(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(myItineraryObj2 first, myItineraryObj2 second) {
                return mod * first.startTime.compareTo(second.startTime);
            }
        }
    }

    /**
     * An agenda item carrying a user note alongside its id, type, title, times and venue.
     */
    public static class noteAgendaSessionObj {
        public String id;
        public String type;
        public String title;
        public String startTime;
        public String endTime;
        public String venue;
        public String note;

        public noteAgendaSessionObj(String id, String type, String title, String startTime, String endTime,
                String venue, String note) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.venue = venue;
            this.note = note;
        }

        /**
         * Orders items by startTime as text, and desc true puts the latest first.
         */
        public static class CompareTimeStamp implements Comparator<noteAgendaSessionObj> {
            private final int mod;

            public CompareTimeStamp(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(noteAgendaSessionObj first, noteAgendaSessionObj second) {
                return mod * first.startTime.compareTo(second.startTime);
            }
        }
    }

    /**
     * A poll record filled through setters. isVisible, status and order are strings, and
     * accessCode is stored as given.
     */
    public static class pollingObj {
        public String id;
        public String title;
        public String isVisible;
        public String status;
        public String order;
        public String accessCode;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsVisible(String isVisible) {
            this.isVisible = isVisible;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setAccessCode(String accessCode) {
            this.accessCode = accessCode;
        }

        /**
         * Applies numeric-first ordering to order. A poll whose order was never set holds null and
         * throws NullPointerException during sorting.
         */
        public static class ComparePollingOrder implements Comparator<pollingObj> {
            private final int mod;

            /**
             * ascending true puts the lowest order first.
             */
            public ComparePollingOrder(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(pollingObj first, pollingObj second) {
                return mod * compareNumbers(first.order, second.order);
            }
        }
    }

    /**
     * A notification's id, title, content, status and timestamp as strings.
     */
    public static class pushNotificationObj {
        public String notificationId;
        public String title;
        public String content;
        public String status;
        public String timestamp;

        public pushNotificationObj(String notificationId, String title, String content, String status,
                String timestamp) {
            this.notificationId = notificationId;
            this.title = title;
            this.content = content;
            this.status = status;
            this.timestamp = timestamp;
        }

        /**
         * Orders notifications by their timestamp strings, and ascending true puts the lexically
         * smallest first.
         */
        public static class CompareTimeStamp implements Comparator<pushNotificationObj> {
            private final int mod;

            public CompareTimeStamp(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(pushNotificationObj first, pushNotificationObj second) {
                return mod * first.timestamp.compareTo(second.timestamp);
            }
        }
    }

    /**
     * A posted question with vote data, the questioner's names and an anonymity flag, all as
     * strings. numberOfVoter must be parsed before it can be used as a count.
     */
    public static class questionObj {
        public String questionId;
        public String questionerId;
        public String question;
        public String status;
        public String postTimestamp;
        public String numberOfVoter;
        public String isVotedByAttendee;
        public String questionerSalutation;
        public String questionerFirstName;
        public String questionerMiddleName;
        public String questionerLastName;
        public String askAsAnonymous;

        public questionObj(String questionId, String questionerId, String question, String status,
                String postTimestamp, String numberOfVoter, String isVotedByAttendee,
                String questionerSalutation, String questionerFirstName, String questionerMiddleName,
                String questionerLastName, String askAsAnonymous) {
            this.questionId = questionId;
            this.questionerId = questionerId;
            this.question = question;
            this.status = status;
            this.postTimestamp = postTimestamp;
            this.numberOfVoter = numberOfVoter;
            this.isVotedByAttendee = isVotedByAttendee;
            this.questionerSalutation = questionerSalutation;
            this.questionerFirstName = questionerFirstName;
            this.questionerMiddleName = questionerMiddleName;
            this.questionerLastName = questionerLastName;
            this.askAsAnonymous = askAsAnonymous;
        }

        /**
         * Orders questions by postTimestamp as text. Vote counts play no part in the order.
         */
        public static class CompareTime implements Comparator<questionObj> {
            private final int mod;

            public CompareTime(boolean ascending) {
                mod = ascending ? 1 : -1;
            }

            @Override
            public int compare(questionObj first, questionObj second) {
                return mod * first.postTimestamp.compareTo(second.postTimestamp);
            }
        }
    }

    /**
     * One session. Equality and hashing use sessionId only, so two objects with the same id but
     * different titles or times count as the same session in sets and maps.
     */
    public static class sessionObj {
        public String sessionTitle;
        public String sessionId;
        public String sessionStartTime;
        public String sessionEndTime;
        public String sessionVenue;
        public String sessionDescription;
        public String colorCode;
        public String enableQA;
        public String type;
        public String typeId;
        public String agendaId;
        /**
         * isFavourite and sessionCalendar are not constructor arguments, so they stay null until
         * setSessionFav and setSessionCalendar run.
         */
        public String isFavourite;
        public String sessionCalendar;

        public sessionObj(String sessionTitle, String sessionId, String sessionStartTime,
                String sessionEndTime, String sessionVenue, String sessionDescription, String colorCode,
                String enableQA, String type, String typeId, String agendaId) {
            this.sessionTitle = sessionTitle;
            this.sessionId = sessionId;
            this.sessionStartTime = sessionStartTime;
            this.sessionEndTime = sessionEndTime;
            this.sessionVenue = sessionVenue;
            this.sessionDescription = sessionDescription;
            this.colorCode = colorCode;
            this.enableQA = enableQA;
            this.type = type;
            this.typeId = typeId;
            this.agendaId = agendaId;
        }

        public void setSessionFav(String isFavourite) {
            this.isFavourite = isFavourite;
        }

        public void setSessionCalendar(String sessionCalendar) {
            this.sessionCalendar = sessionCalendar;
        }

        /**
         * Two sessions are equal when the other object is a sessionObj with an equal sessionId. A
         * null other returns false through instanceof, but a null sessionId on this object throws
         * NullPointerException.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof sessionObj && sessionId.equals(((sessionObj) other).sessionId);
        }

        /**
         * Hashes sessionId alone, which matches equals so equal sessions land in the same bucket.
         * A null sessionId throws here as well.
         */
        @Override
        public int hashCode() {
            return sessionId.hashCode();
        }

        /**
         * Orders sessions by sessionStartTime with String.compareTo. This does not agree with
         * equals, so a TreeSet built with it would keep only one of two sessions that share a
         * start time.
         */
        public static class CompareTimeStamp implements Comparator<sessionObj> {
            private final int mod;

            /**
             * desc true puts the latest start first.
             */
            public CompareTimeStamp(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(sessionObj first, sessionObj second) {
                return mod * first.sessionStartTime.compareTo(second.sessionStartTime);
            }
        }
    }

    /**
     * A link record pairing sessionId and speakerId. It has no constructor, so both fields start
     * null.
     */
    public static class sessionSpeakerObj {
        public String sessionId;
        public String speakerId;
    }

    /**
     * Holds the same fields as advertisementAgendaSessionObj, but its constructor takes the title
     * before the start and end times.
     */
    public static class speakerAgendaSessionObj {
        public String id;
        public String type;
        public String title;
        public String startTime;
        public String endTime;
        public String venue;

        public speakerAgendaSessionObj(String id, String type, String title, String startTime, String endTime,
                String venue) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.venue = venue;
        }
    }

    /**
     * A speaker file's name, id, path and type as strings.
     */
    public static class speakerFileObj {
        public String speakerFileName;
        public String speakerFileId;
        public String speakerFilePath;
        public String speakerFileType;

        /**
         * The first argument is the file id and the third is the file name, while the fields are
         * declared with the name first, so callers must follow the parameter order, not the field
         * order.
         */
        public speakerFileObj(String speakerFileId, long speakerId, String speakerFileName,
                String speakerFilePath, String speakerFileType) {
            this.speakerFileName = speakerFileName;
            this.speakerFileId = speakerFileId;
            this.speakerFilePath = speakerFilePath;
            this.speakerFileType = speakerFileType;
        }
    }

    /**
     * A speaker's names, display name, company, position, photo and numeric id.
     */
    public static class speakerObj {
        public String speakerFirstName;
        public String speakerMiddleName;
        public String speakerLastName;
        public String speakerName;
        public String speakerCompany;
        public String speakerPosition;
        /**
         * speakerId is a primitive long, unlike the String ids elsewhere, so it cannot be null and
         * compares numerically.
         */
        public long speakerId;
        public String speakerPhoto;

        public speakerObj(String speakerFirstName, String speakerMiddleName, String speakerLastName,
                String speakerName, String speakerCompany, String speakerPosition, long speakerId,
                String speakerPhoto) {
            this.speakerFirstName = speakerFirstName;
            this.speakerMiddleName = speakerMiddleName;
            this.speakerLastName = speakerLastName;
            this.speakerName = speakerName;
            this.speakerCompany = speakerCompany;
            this.speakerPosition = speakerPosition;
            this.speakerId = speakerId;
            this.speakerPhoto = speakerPhoto;
        }

        /**
         * Sorts speakers by speakerFirstName ignoring case. speakerName and the last name are not
         * read, so speakers who share a first name tie.
         */
        public static class CompareFirstName implements Comparator<speakerObj> {
            private final int mod;

            /**
             * desc true gives Z-to-A order.
             */
            public CompareFirstName(boolean desc) {
                mod = desc ? -1 : 1;
            }

            @Override
            public int compare(speakerObj first, speakerObj second) {
                return mod * first.speakerFirstName.compareToIgnoreCase(second.speakerFirstName);
            }
        }
    }

    /**
     * A survey question whose options are held as an org.json JSONObject rather than a string, so
     * readers can look up option keys directly.
     */
    public static class surveyQuestionObj {
        public String questionId;
        public String questionTitle;
        public String questionPlaceHolder;
        public String questionType;
        /**
         * The JSONObject reference is stored as passed, so changes made to it later through
         * another reference appear here too.
         */
        public JSONObject questionOption;

        public surveyQuestionObj(String questionId, String questionTitle, String questionPlaceHolder,
                String questionType, JSONObject questionOption) {
            this.questionId = questionId;
            this.questionTitle = questionTitle;
            this.questionPlaceHolder = questionPlaceHolder;
            this.questionType = questionType;
            this.questionOption = questionOption;
        }
    }

    /**
     * A post's id, text, creation time, creator name, screen name, image URL and user photo URL,
     * all as strings.
     */
    public static class twitterFeedObj {
        public String twitterId;
        public String twitterText;
        public String twitterCreatedAt;
        public String twitterCreator;
        public String twitterImageURL;
        public String twitterUserPhotoURL;
        public String twitterCreatorScreenName;

        public twitterFeedObj(String twitterId, String twitterText, String twitterCreatedAt,
                String twitterCreator, String twitterImageURL, String twitterUserPhotoURL,
                String twitterCreatorScreenName) {
            this.twitterId = twitterId;
            this.twitterText = twitterText;
            this.twitterCreatedAt = twitterCreatedAt;
            this.twitterCreator = twitterCreator;
            this.twitterImageURL = twitterImageURL;
            this.twitterUserPhotoURL = twitterUserPhotoURL;
            this.twitterCreatorScreenName = twitterCreatorScreenName;
        }
    }

    /**
     * A video's id, title, description, publish time and cover image, all as strings, with no
     * comparator.
     */
    public static class youtubeFeedObj {
        public String youtubeVideoId;
        public String youtubeTitle;
        public String youtubeDescription;
        public String youtubePublishedAt;
        public String youtubeCover;

        public youtubeFeedObj(String youtubeVideoId, String youtubeTitle, String youtubeDescription,
                String youtubePublishedAt, String youtubeCover) {
            this.youtubeVideoId = youtubeVideoId;
            this.youtubeTitle = youtubeTitle;
            this.youtubeDescription = youtubeDescription;
            this.youtubePublishedAt = youtubePublishedAt;
            this.youtubeCover = youtubeCover;
        }
    }
}
