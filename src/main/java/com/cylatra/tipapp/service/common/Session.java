/*
 * Holds the app's working state as public static fields of one class, so any code that reads them
 * sees one shared set of values and no instance is passed around. The fields fall into groups:
 * app-wide flags and counters, the insured person and three address blocks, drop-down lookup
 * models, PA answers and response, condo and house data, and TA travel data with eight numbered
 * friend slots. Values move between steps by one piece of code assigning a field and a later one
 * reading it, so the order in which they run decides what is filled. ResetSession sets most of
 * these fields back to null, false or 0 and leaves a few flags and counters untouched.
 */
package com.cylatra.tipapp.service.common;

import com.cylatra.tipapp.service.models.Common.AmphurModel;
import com.cylatra.tipapp.service.models.Common.DistrictModel;
import com.cylatra.tipapp.service.models.Common.KeyValueModel;
import com.cylatra.tipapp.service.models.Common.PackageDetail;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.Common.RelationsModel;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageDetail;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageModel;
import com.cylatra.tipapp.service.models.fire.condo.FurnitureModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.fire.condo.TimeCoverModel;
import com.cylatra.tipapp.service.models.fire.house.HouseMadeFromModel;
import com.cylatra.tipapp.service.models.fire.house.HousePackageDetail;
import com.cylatra.tipapp.service.models.fire.house.HousePackageModel;
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.pa.PostPAConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.pa.QuestionModel;
import com.cylatra.tipapp.service.models.ta.DomesticDestinationModel;
import com.cylatra.tipapp.service.models.ta.InterDestinationModel;
import com.cylatra.tipapp.service.models.ta.PostTAConfirmBuyResponseModel;

import java.util.List;

/**
 * All members are static, so there is one copy of each field per loaded class; an instance of
 * Session would hold nothing of its own.
 */
public class Session {

    /**
     * ResetSession leaves languageResource, isOpenChat, isCheckedPin, isForgotPin, isAgreeConsent
     * and the three count fields unchanged, so they keep their values across a reset; the other
     * fields in this block are assigned there.
     */
    public static String      languageResource;
    public static boolean     isOpenChat              = false;
    public static boolean     isFromRegisterFlow      = false;
    public static boolean     isFromResetPassword     = false;
    public static boolean     isCheckedPin            = false;
    public static boolean     isForgotPin             = false;
    public static boolean     isFaceBookFirsttime     = false;
    /**
     * isAgreeConsent is the only boolean in the class that starts true, and since ResetSession
     * never assigns it, once set false it stays false until other code sets it again.
     */
    public static boolean     isAgreeConsent          = true;
    public static boolean     isGotoTipSociety        = false;

    /**
     * IsThai has no initializer and so starts false, but ResetSession sets it to true, so its
     * value after a reset differs from its value when the class is first loaded.
     */
    public static boolean     IsThai;
    public static String      ProductType;
    public static String      PackageType;
    public static String      ProductCode;
    /**
     * Plain int counters that start at 0; nothing in this class changes them and ResetSession does
     * not set them back.
     */
    public static int         countNotification       = 0;
    public static int         countCarInspectin       = 0;
    public static int         countRenewNotification  = 0;

    // RadioButton Variable
    public static String      rdoCheck;
    /**
     * Insured identity fields; together with InsuredPrefix, InsuredTelephone and InsuredEmail
     * further down, ResetSession sets all of them to null.
     */
    public static String      InsuredFirstName;
    public static String      InsuredLastname;
    public static String      InsuredCardType;
    public static String      InsuredCardCode;
    public static String      InsuredBirthDay;
    public static boolean     IsGoHome                = false;
    public static boolean     IsDiseased              = false;
    /**
     * sumInsure is cleared near the end of ResetSession rather than beside these fields; that
     * position has no effect, since every line there assigns a constant on its own.
     */
    public static String      sumInsure;
    public static String      SexCode;
    public static String      SexText;
    public static String      BirthDay;
    public static String      LiftStyleCode;
    public static String      LiftStyleText;
    public static String      LiftStyleOtherText;
    public static int         engineCCText;
    public static String      FundBuilding;
    public static String      FundFurniture;
    public static String      Material;
    /**
     * The View* fields sit beside the plain and Selected* product fields; ResetSession nulls every
     * one of them, so after a reset none of the three sets holds a product, package or detail.
     */
    public static String      ViewproductType;
    public static String      ViewpackageType;
    public static String      ViewproductCode;
    public static String      ViewfundBuilding;
    public static String      ViewfundFurniture;
    public static String      Viewmaterial;
    public static String      ViewDetailProductCode;
    public static String      SelectedProductCode;
    public static String      SelectedProductName;
    public static String      SelectedProductAmount;
    public static String      ViewDetailProductName;
    /**
     * This field has the same simple name as its type, and in an expression Java takes that name
     * as the field, so a static member of the Packages type must be reached through its fully
     * qualified name inside this class.
     */
    public static Packages    Packages;
    /**
     * The explicit null here and on the PA fields below matches the default a static reference
     * gets anyway; it changes nothing at class load.
     */
    public static PackageDetail ViewPackagesDetail    = null;
    public static PackageDetail SelectedPackagesDetail;
    public static String      PATransactionId         = null;
    public static String      PASumInsure             = null;
    public static String      PAMedical               = null;
    public static String      PolicyNumber            = null;

    // DropDownList
    public static PrefixModel    MasterPrefix;
    /**
     * Lookup models for the drop-down lists; ResetSession nulls all five, so any code that reads
     * them after a reset gets null until they are assigned again.
     */
    public static ProvinceModel  MasterProvince;
    public static AmphurModel    MasterAmphur;
    public static DistrictModel  MasterDistrict;
    public static RelationsModel MasterRelations;

    // NextPage's Data
    public static String      InsuredPrefix;
    public static String      InsuredTelephone;
    public static String      InsuredEmail;
    /**
     * AcceptTerms starts false and ResetSession writes false again, so a reset always leaves terms
     * not accepted.
     */
    public static boolean     AcceptTerms             = false;

    /**
     * First of three address blocks with the same shape (this one, Insured* and Receipt*):
     * free-text parts, a zipcode, and for province, amphur and district both an int id and a name.
     * Id and name are separate fields, and nothing here keeps the two in step.
     */
    public static String      AddressNo;
    public static String      AddressMoo;
    public static String      AddressSoi;
    public static String      AddressName;
    public static String      AddressSteet;
    /**
     * Location ids start at 0 and ResetSession sets them back to 0, so 0 is what a reader sees
     * when no province, amphur or district has been stored.
     */
    public static int         AddressProvinceId       = 0;
    public static String      AddressProvinceName;
    public static int         AddressAmphurId         = 0;
    public static String      AddressAmphurName;
    public static int         AddressDistrictId       = 0;
    public static String      AddressDistrictName;
    public static String      AddressZipcode;

    //Insure Address
    public static String      InsuredAddressNo;
    public static String      InsuredAddressMoo;
    public static String      InsuredAddressSoi;
    public static String      InsuredAddressName;
    public static String      InsuredAddressSteet;
    /**
     * Same id rule as the first address block: each of these three ints is 0 at load and 0 after a
     * reset.
     */
    public static int         InsuredAddressProvinceId       = 0;
    public static String      InsuredAddressProvinceName;
    public static int         InsuredAddressAmphurId         = 0;
    public static String      InsuredAddressAmphurName;
    public static int         InsuredAddressDistrictId       = 0;
    public static String      InsuredAddressDistrictName;
    public static String      InsuredAddressZipcode;

    //Save Next Page
    public static PostPAConfirmBuyResponseModel PAConFirmBuyResponse;
    /**
     * PA dates are held as Strings with no parsing in this class, so their format is whatever the
     * writing code stores.
     */
    public static String      PAEffectiveDate;
    public static String      PAEndDate;

    public static QuestionModel PAQuestion;

    /**
     * PAAnswer1 and PAAnswer2 hold single answers while PAQuestionWithAnswer holds a list of
     * KeyValueModel pairs. ResetSession nulls the list reference rather than emptying it, so a
     * reader has to handle null as well as an empty list.
     */
    public static String        PAAnswer1               = null;
    public static String        PAAnswer2               = null;
    public static List<KeyValueModel> PAQuestionWithAnswer;

    /**
     * Three separate receipt booleans, all false at load and after a reset; which combinations are
     * allowed is left to the code that sets them.
     */
    public static boolean       IsReceiptExisting       = false;
    public static boolean       IsReceiptNew            = false;
    public static boolean       IsReceiptInsuredPerson  = false;
    public static String        ReceiptAddressNo;
    public static String        ReceiptAddressMoo;
    public static String        ReceiptAddressSoi;
    public static String        ReceiptAddressName;
    public static String        ReceiptAddressSteet;
    /**
     * Receipt location ids follow the same 0-means-unset rule as the other two address blocks.
     */
    public static int           ReceiptAddressProvinceId    = 0;
    public static String        ReceiptAddressProvinceName;
    public static int           ReceiptAddressAmphurId      = 0;
    public static String        ReceiptAddressAmphurName;
    public static int           ReceiptAddressDistrictId    = 0;
    public static String        ReceiptAddressDistrictName;
    public static String        ReceiptAddressZipcode;

    //BenefitPerson
    public static boolean       BenefitPersonIsOther  = false;
    /**
     * ResetSession clears BenefitPersonIsOther to false and these four fields to null in the same
     * pass.
     */
    public static String        BenefitPersonPrefix;
    public static String        BenefitPersonFirstname;
    public static String        BenefitPersonLastName;
    public static String        BenefitPersonRelationship;

    //Non-Life
    public static FurnitureModel    MasterBuidingCost   = null;
    /**
     * MasterBuidingCost and MasterFurniture share the type FurnitureModel, so the compiler cannot
     * tell them apart and storing one list in the other field type-checks.
     */
    public static FurnitureModel    MasterFurniture     = null;
    public static TimeCoverModel MasterTimeCover        = null;

    /**
     * Text and id are kept as separate Strings for both furniture and time cover; ResetSession
     * nulls all four.
     */
    public static String        Furniture               = null;
    public static String        FurnitureId             = null;
    public static String        TimeCover               = null;
    public static String        TimeCoverId             = null;

    //Non-Life Condo
    public static String        CondoEffectiveDate      = null;
    public static String        CondoEndDate            = null;
    public static CondoPackageModel CondoPackages       = null;
    /**
     * CondoTotalDays, TotalDays and VoluntaryTotalDays are Strings, so any day count has to be
     * parsed by its reader; ResetSession nulls all three.
     */
    public static String        CondoTotalDays          = null;
    public static String        TotalDays               = null;
    public static String        VoluntaryTotalDays      = null;
    public static String        CondoTransactionId      = null;
    /**
     * Selected and viewed condo package details are held apart and both nulled on reset, the same
     * pattern as the general and house package details.
     */
    public static CondoPackageDetail SelectedCondoPackagesDetail  = null ;
    public static CondoPackageDetail ViewCondoPackagesDetail      = null;
    public static String             InsuredRoomNumber    = null;
    public static String             InsuredBuildingNumber = null;
    public static String             InsuredCondoName     = null;
    /**
     * Unlike the condo fields above it, CondoConFirmBuyResponse has no initializer, but as a
     * static reference it still starts null, and ResetSession nulls it.
     */
    public static PostCondoConfirmBuyResponseModel CondoConFirmBuyResponse;

    //Non-Life House
    public static String HousePropertyId;
    public static String HousePropertyText;
    /**
     * MasterHouseMadeFrom holds the lookup model, while HouseMadeFromId and HouseMadeFromText
     * below hold the stored choice as two Strings.
     */
    public static HouseMadeFromModel MasterHouseMadeFrom = null;
    public static HousePackageModel HousePackages        = null;
    public static String HouseMadeFromId;
    public static String HouseMadeFromText;
    public static String HouseEffectiveDate;
    public static String HouseEndDate;
    /**
     * House measurements are kept as Strings, so no arithmetic or range check happens here; the
     * values are exactly what the writing code stored.
     */
    public static String HouseSqm;
    public static String HouseSqm2;
    public static String HouseWidth;
    public static String HouseLong;
    public static String HouseFloor;
    public static String HouseCoverDate;
    public static String HouseFundBuiding;
    public static String HouseFundBuidingId;
    public static String HouseTransactionId;

    /**
     * Selected and viewed house package details, both set to null by ResetSession.
     */
    public static HousePackageDetail SelectedHousePackagesDetail;
    public static HousePackageDetail ViewHousePackagesDetail;

    public static String HouseNumberOfFloor;
    public static String HouseExternalWall;
    public static String HouseUpperFloor;
    public static String HouseRoofBeam;
    public static String HouseRoof;
    public static String HouseTotalDays;
    /**
     * The house confirm-buy response is nulled at the end of the house part of ResetSession.
     */
    public static PostHouseConfirmBuyResponseModel HouseConFirmBuyResponse;

    //TA
    public static boolean IsTADomestic = false;
    /**
     * IsTADomestic sits beside two destination sets, Domestic* and InterDestination*; both sets
     * exist at once and ResetSession clears both, setting their ids to 0.
     */
    public static DomesticDestinationModel MasterDomesticDestination = null;
    public static InterDestinationModel MasterInterDestination       = null;
    public static String DomesticFromText;
    /**
     * Destination ids are ints that default to 0, the same value ResetSession writes, so 0 is the
     * unset value for all three.
     */
    public static int DomesticFromId;
    public static String DomesticToText;
    public static int DomesticToId;
    public static String InterDestinationText;
    public static int InterDestinationId;
    public static String TATravelFromDate;
    public static String TATravelToDate;
    public static String TATravelTotalDays;

    /**
     * TABuyAnnual is a String, not a boolean, so its values are whatever text the writing code
     * uses; ResetSession sets it to null.
     */
    public static String TABuyAnnual;
    public static String TATransactionId;

    /**
     * TAIsNeedFriends is a String that resets to null, while TATravelFriends is an int that resets
     * to 0.
     */
    public static String TAIsNeedFriends;
    public static int TATravelFriends;

    /**
     * Eight numbered friend slots with the same six fields each, held as separate fields rather
     * than an array, so adding a slot means new fields here and new lines in ResetSession, and no
     * loop can walk the slots by index.
     */
    public static String FriendPrefix1;
    public static String FriendFirstName1;
    public static String FriendLastname1;
    public static String FriendCardType1;
    public static String FriendCardCode1;
    public static String FriendBirthDay1;

    public static String FriendPrefix2;
    public static String FriendFirstName2;
    public static String FriendLastname2;
    public static String FriendCardType2;
    public static String FriendCardCode2;
    public static String FriendBirthDay2;

    public static String FriendPrefix3;
    public static String FriendFirstName3;
    public static String FriendLastname3;
    public static String FriendCardType3;
    public static String FriendCardCode3;
    public static String FriendBirthDay3;

    public static String FriendPrefix4;
    public static String FriendFirstName4;
    public static String FriendLastname4;
    public static String FriendCardType4;
    public static String FriendCardCode4;
    public static String FriendBirthDay4;


    public static String FriendPrefix5;
    public static String FriendFirstName5;
    public static String FriendLastname5;
    public static String FriendCardType5;
    public static String FriendCardCode5;
    public static String FriendBirthDay5;


    public static String FriendPrefix6;
    public static String FriendFirstName6;
    public static String FriendLastname6;
    public static String FriendCardType6;
    public static String FriendCardCode6;
    public static String FriendBirthDay6;

    public static String FriendPrefix7;
    public static String FriendFirstName7;
    public static String FriendLastname7;
    public static String FriendCardType7;
    public static String FriendCardCode7;
    public static String FriendBirthDay7;

    public static String FriendPrefix8;
    public static String FriendFirstName8;
    public static String FriendLastname8;
    public static String FriendCardType8;
    public static String FriendCardCode8;
    public static String FriendBirthDay8;

    /**
     * Telephone and email for the eight slots sit in their own groups rather than with the other
     * slot fields.
     */
    public static String FriendTelephone1;
    public static String FriendTelephone2;
    public static String FriendTelephone3;
    public static String FriendTelephone4;
    public static String FriendTelephone5;
    public static String FriendTelephone6;
    public static String FriendTelephone7;
    public static String FriendTelephone8;

    public static String FriendEmail1;
    public static String FriendEmail2;
    public static String FriendEmail3;
    public static String FriendEmail4;
    public static String FriendEmail5;
    public static String FriendEmail6;
    public static String FriendEmail7;
    public static String FriendEmail8;

    /**
     * The TA confirm-buy response, nulled just before the flags at the end of ResetSession.
     */
    public static PostTAConfirmBuyResponseModel TAConFirmBuyResponse;



    /**
     * Assigns a constant to field after field in one pass, with no reads and no branches, so line
     * order has no effect and a second call changes nothing. A new field is only reset if a line
     * for it is added here.
     */
    public static void ResetSession() {

        IsGoHome = false;
        IsDiseased = false;
        SexCode = null;
        SexText = null;
        BirthDay = null;
        LiftStyleCode = null;
        LiftStyleText = null;
        LiftStyleOtherText = null;
        rdoCheck = null;
        ProductType = null;
        PackageType = null;
        ProductCode = null;
        FundBuilding  = null;
        FundFurniture = null;
        Material      = null;
        // This assigns the static field Packages, not the type of the same name.
        Packages      = null;
        ViewDetailProductCode = null;
        ViewDetailProductName = null;

        SelectedProductCode = null;
        SelectedProductName = null;
        SelectedProductAmount = null;

        ViewproductType   = null;
        ViewpackageType   = null;
        ViewproductCode   = null;
        ViewfundBuilding  = null;
        ViewfundFurniture = null;
        Viewmaterial      = null;
        // Both package-detail references are dropped, so code that reads either after a reset gets
        // null.
        SelectedPackagesDetail  = null;
        ViewPackagesDetail  = null;

        PATransactionId = null;
        PASumInsure = null;
        PAMedical = null;
        PolicyNumber = null;

        // Lookup lists are dropped as well as the user's choices.
        MasterRelations = null;
        MasterPrefix    = null;
        MasterProvince  = null;
        MasterAmphur    = null;
        MasterDistrict  = null;

        InsuredPrefix    = null;
        InsuredFirstName = null;
        InsuredLastname  = null;
        InsuredCardType  = null;
        InsuredCardCode  = null;
        InsuredBirthDay  = null;
        InsuredTelephone = null;
        InsuredEmail     = null;

        // Terms acceptance goes back to false along with the insured person's details.
        AcceptTerms      = false;

        AddressNo           = null;
        AddressMoo          = null;
        AddressSoi          = null;
        AddressName          = null;
        AddressSteet         = null;
        // Ids go to 0 while names go to null, matching each field's declared default.
        AddressProvinceId    = 0;
        AddressProvinceName  = null;
        AddressAmphurId      = 0;
        AddressAmphurName    = null;
        AddressDistrictId    = 0;
        AddressDistrictName  = null;
        AddressZipcode       = null;

        InsuredAddressNo           = null;
        InsuredAddressMoo          = null;
        InsuredAddressSoi          = null;
        InsuredAddressName         = null;
        InsuredAddressSteet        = null;
        InsuredAddressProvinceId   = 0;
        InsuredAddressProvinceName = null;
        InsuredAddressAmphurId     = 0;
        InsuredAddressAmphurName   = null;
        InsuredAddressDistrictId   = 0;
        InsuredAddressDistrictName = null;
        InsuredAddressZipcode      = null;

        PAEffectiveDate = null;
        PAEndDate = null;
        PAAnswer1 = null;
        PAAnswer2 = null;

        PAQuestion = null;
        // The list is nulled rather than cleared, so a reader gets null instead of an empty list.
        PAQuestionWithAnswer = null;

        IsReceiptExisting        = false;
        IsReceiptNew             = false;
        IsReceiptInsuredPerson   = false;
        ReceiptAddressNo         = null;
        ReceiptAddressMoo        = null;
        ReceiptAddressSoi        = null;
        ReceiptAddressName       = null;
        ReceiptAddressSteet      = null;
        ReceiptAddressProvinceId = 0;
        ReceiptAddressProvinceName = null;
        ReceiptAddressAmphurId   = 0;
        ReceiptAddressAmphurName = null;
        ReceiptAddressDistrictId = 0;
        ReceiptAddressDistrictName = null;
        ReceiptAddressZipcode    = null;

        BenefitPersonIsOther = false;
        BenefitPersonPrefix       = null;
        BenefitPersonFirstname = null;
        BenefitPersonLastName = null;
        BenefitPersonRelationship = null;

        // The PA confirm-buy response is cleared after the address, receipt and beneficiary data.
        PAConFirmBuyResponse = null;

        // Fire lookup models are nulled before the chosen furniture and time-cover values.
        MasterBuidingCost = null;
        MasterFurniture   = null;
        MasterTimeCover   = null;

        Furniture   = null;
        FurnitureId = null;
        TimeCover   = null;
        TimeCoverId = null;

        CondoEffectiveDate  = null;
        CondoEndDate        = null;
        // The condo package list and both condo package details are cleared in this group.
        CondoPackages       = null;
        CondoTotalDays      = null;
        CondoTransactionId  = null;
        TotalDays           = null;
        VoluntaryTotalDays  = null;
        SelectedCondoPackagesDetail = null;
        ViewCondoPackagesDetail     = null;

        InsuredRoomNumber    = null;
        InsuredBuildingNumber = null;
        InsuredCondoName     = null;
        CondoConFirmBuyResponse = null;

        HousePropertyId      = null;
        HousePropertyText    = null;

        MasterHouseMadeFrom = null;
        HousePackages       = null;

        HouseMadeFromId     = null;
        HouseMadeFromText   = null;

        HouseEffectiveDate  = null;
        HouseEndDate        = null;
        HouseSqm            = null;
        HouseSqm2           = null;

        HouseWidth          = null;
        HouseLong           = null;
        HouseFloor          = null;
        HouseCoverDate      = null;
        HouseFundBuiding    = null;
        HouseFundBuidingId  = null;
        HouseTransactionId = null;

        SelectedHousePackagesDetail = null;
        ViewHousePackagesDetail     = null;

        HouseNumberOfFloor  = null;
        HouseExternalWall   = null;
        HouseUpperFloor     = null;
        HouseRoofBeam       = null;
        HouseRoof           = null;
        HouseTotalDays      = null;
        // Last of the house fields; the TA fields follow.
        HouseConFirmBuyResponse = null;

        IsTADomestic               = false;
        MasterDomesticDestination  = null;
        MasterInterDestination     = null;

        DomesticFromText           = null;
        // Each destination id goes to 0, matching its declared default.
        DomesticFromId             = 0;
        DomesticToText             = null;
        DomesticToId               = 0;
        InterDestinationText       = null;
        InterDestinationId         = 0;
        TATravelFromDate           = null;
        TATravelToDate             = null;
        TATravelTotalDays          = null;
        TABuyAnnual                = null;
        TATransactionId            = null;

        TAIsNeedFriends            = null;
        // The friend count returns to 0 before the eight slots are nulled.
        TATravelFriends            = 0;

        FriendPrefix1               = null;
        FriendFirstName1            = null;
        FriendLastname1             = null;
        FriendCardType1             = null;
        FriendCardCode1             = null;
        FriendBirthDay1             = null;

        FriendPrefix2               = null;
        FriendFirstName2            = null;
        FriendLastname2             = null;
        FriendCardType2             = null;
        FriendCardCode2             = null;
        FriendBirthDay2             = null;

        FriendPrefix3               = null;
        FriendFirstName3            = null;
        FriendLastname3             = null;
        FriendCardType3             = null;
        FriendCardCode3             = null;
        FriendBirthDay3             = null;

        FriendPrefix4               = null;
        FriendFirstName4            = null;
        FriendLastname4             = null;
        FriendCardType4             = null;
        FriendCardCode4             = null;
        FriendBirthDay4             = null;

        FriendPrefix5               = null;
        FriendFirstName5            = null;
        FriendLastname5             = null;
        FriendCardType5             = null;
        FriendCardCode5             = null;
        FriendBirthDay5             = null;

        FriendPrefix6               = null;
        FriendFirstName6            = null;
        FriendLastname6             = null;
        FriendCardType6             = null;
        FriendCardCode6             = null;
        FriendBirthDay6             = null;

        FriendPrefix7               = null;
        FriendFirstName7            = null;
        FriendLastname7             = null;
        FriendCardType7             = null;
        FriendCardCode7             = null;
        FriendBirthDay7             = null;

        FriendPrefix8               = null;
        FriendFirstName8            = null;
        FriendLastname8             = null;
        FriendCardType8             = null;
        FriendCardCode8             = null;
        FriendBirthDay8             = null;

        // sumInsure is cleared here, far from where it is declared; only the value written
        // matters.
        sumInsure = null;

        TAConFirmBuyResponse       = null;

        // IsThai is set to true, not false, so after a reset it reads true.
        IsThai                = true;
        // These four flags are cleared, while isOpenChat, isCheckedPin, isForgotPin and
        // isAgreeConsent keep their values.
        isFromRegisterFlow    = false;
        isFaceBookFirsttime   = false;
        isGotoTipSociety      = false;
        isFromResetPassword   = false;
    }
}
