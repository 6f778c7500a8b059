/*
 * Translates a pair of integer codes, a codec family and a profile or level value, into a readable
 * constant name. Both methods first branch on the family code: 1 AVC, 2 H263, 3 MPEG4, 4 VP8, 5
 * VP9, 6 MPEG2, 7 HEVC and 8 Dolby Vision, as the returned names show. They then match the second
 * value exactly. Most families use single-bit values that double from one name to the next, while
 * MPEG2 counts up from 0. Any family or value without a match yields the shared fallback string,
 * so the methods never return null and hold no state.
 */
package app.telemetry;

public final class CodecNames {
    /**
     * Returned by getProfileName whenever either the family code or the profile value is not
     * matched; callers compare against it to spot an unrecognised profile.
     */
    public static final String unknownProfile = "-32768";
    /**
     * Fallback of getLevelName; it holds the same text as unknownProfile, so the returned string
     * alone does not tell which of the two lookups failed.
     */
    public static final String unknownLevel = "-32768";

    /**
     * Returns the level name for family code i and level value i2 by exact equality; no bit
     * masking is done, so a value with two bits set, such as 3 for AVC, falls through to
     * unknownLevel.
     */
    public static String getLevelName(int i, int i2) {
        // The nested negative tests peel off H263 (2), Dolby Vision (8), MPEG4 (3), VP8 (4) and
        // AVC (1) in turn; the innermost block then handles MPEG2, HEVC and VP9 and rejects every
        // other code.
        if (i != 2) {
            if (i != 8) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 1) {
                            if (i == 6) {
                                // MPEG2 levels are consecutive numbers rather than bits: 0 maps to
                                // LL, 1 to ML, 2 to H14, 3 to HL and 4 to HP, and anything else,
                                // including negatives, to unknownLevel.
                                return i2 != 0 ? i2 != 1 ? i2 != 2 ? i2 != 3 ? i2 != 4 ? unknownLevel : "MPEG2LevelHP" : "MPEG2LevelHL" : "MPEG2LevelH14" : "MPEG2LevelML" : "MPEG2LevelLL";
                            } else if (i == 7) {
                                // Each HEVC level owns two adjacent bits, the lower for Main tier
                                // and the next for High tier, so values run in pairs from 1 up to
                                // 33554432; reading the ternary from the inside out, 64 yields
                                // HEVCMainTierLevel3 and 128 yields HEVCHighTierLevel3.
                                return i2 != 1 ? i2 != 2 ? i2 != 4 ? i2 != 8 ? i2 != 16 ? i2 != 32 ? i2 != 64 ? i2 != 128 ? i2 != 256 ? i2 != 512 ? i2 != 1024 ? i2 != 2048 ? i2 != 4096 ? i2 != 8192 ? i2 != 16384 ? i2 != 32768 ? i2 != 65536 ? i2 != 131072 ? i2 != 262144 ? i2 != 524288 ? i2 != 1048576 ? i2 != 2097152 ? i2 != 4194304 ? i2 != 8388608 ? i2 != 16777216 ? i2 != 33554432 ? unknownLevel : "HEVCHighTierLevel62" : "HEVCMainTierLevel62" : "HEVCHighTierLevel61" : "HEVCMainTierLevel61" : "HEVCHighTierLevel6" : "HEVCMainTierLevel6" : "HEVCHighTierLevel52" : "HEVCMainTierLevel52" : "HEVCHighTierLevel51" : "HEVCMainTierLevel51" : "HEVCHighTierLevel5" : "HEVCMainTierLevel5" : "HEVCHighTierLevel41" : "HEVCMainTierLevel41" : "HEVCHighTierLevel4" : "HEVCMainTierLevel4" : "HEVCHighTierLevel31" : "HEVCMainTierLevel31" : "HEVCHighTierLevel3" : "HEVCMainTierLevel3" : "HEVCHighTierLevel21" : "HEVCMainTierLevel21" : "HEVCHighTierLevel2" : "HEVCMainTierLevel2" : "HEVCHighTierLevel1" : "HEVCMainTierLevel1";
                            } else if (i != 5) {
                                // Family codes outside 1 to 8 stop here, so only code 5 falls
                                // through to the VP9 switch below.
                                return unknownLevel;
                            }
                            // VP9 levels are fourteen single bits from 1 to 8192; any other value,
                            // including 0, hits the default branch.
                            switch (i2) {
                                case 1:
                                    return "VP9Level1";
                                case 2:
                                    return "VP9Level11";
                                case 4:
                                    return "VP9Level2";
                                case 8:
                                    return "VP9Level21";
                                case 16:
                                    return "VP9Level3";
                                case 32:
                                    return "VP9Level31";
                                case 64:
                                    return "VP9Level4";
                                case 128:
                                    return "VP9Level41";
                                case 256:
                                    return "VP9Level5";
                                case 512:
                                    return "VP9Level51";
                                case 1024:
                                    return "VP9Level52";
                                case 2048:
                                    return "VP9Level6";
                                case 4096:
                                    return "VP9Level61";
                                case 8192:
                                    return "VP9Level62";
                                default:
                                    return unknownLevel;
                            }
                        } else if (i2 == 1) {
                            // AVC levels run over seventeen single bits from 1 (AVCLevel1) to
                            // 65536 (AVCLevel52); bit 2 is AVCLevel1b, so the bit position does
                            // not follow the level number alone.
                            return "AVCLevel1";
                        } else {
                            if (i2 == 2) {
                                return "AVCLevel1b";
                            }
                            if (i2 == 4) {
                                return "AVCLevel11";
                            }
                            if (i2 == 8) {
                                return "AVCLevel12";
                            }
                            if (i2 == 16) {
                                return "AVCLevel13";
                            }
                            if (i2 == 32) {
                                return "AVCLevel2";
                            }
                            if (i2 == 64) {
                                return "AVCLevel21";
                            }
                            if (i2 == 128) {
                                return "AVCLevel22";
                            }
                            if (i2 == 256) {
                                return "AVCLevel3";
                            }
                            if (i2 == 512) {
                                return "AVCLevel31";
                            }
                            if (i2 == 1024) {
                                return "AVCLevel32";
                            }
                            if (i2 == 2048) {
                                return "AVCLevel4";
                            }
                            if (i2 == 4096) {
                                return "AVCLevel41";
                            }
                            if (i2 == 8192) {
                                return "AVCLevel42";
                            }
                            if (i2 == 16384) {
                                return "AVCLevel5";
                            }
                            if (i2 == 32768) {
                                return "AVCLevel51";
                            }
                            return i2 != 65536 ? unknownLevel : "AVCLevel52";
                        }
                    } else if (i2 == 1) {
                        // VP8 has four levels, bits 1, 2, 4 and 8 for versions 0 to 3.
                        return "VP8Level_Version0";
                    } else {
                        if (i2 == 2) {
                            return "VP8Level_Version1";
                        }
                        if (i2 == 4) {
                            return "VP8Level_Version2";
                        }
                        return i2 != 8 ? unknownLevel : "VP8Level_Version3";
                    }
                } else if (i2 == 1) {
                    // MPEG4 levels use the bits 1 to 256 plus the value 24 for MPEG4Level3b, which
                    // is tested right after 16, so 16 and 24 give different names.
                    return "MPEG4Level0";
                } else {
                    if (i2 == 2) {
                        return "MPEG4Level0b";
                    }
                    if (i2 == 4) {
                        return "MPEG4Level1";
                    }
                    if (i2 == 8) {
                        return "MPEG4Level2";
                    }
                    if (i2 == 16) {
                        return "MPEG4Level3";
                    }
                    if (i2 == 24) {
                        return "MPEG4Level3b";
                    }
                    if (i2 == 32) {
                        return "MPEG4Level4";
                    }
                    if (i2 == 64) {
                        return "MPEG4Level4a";
                    }
                    if (i2 == 128) {
                        return "MPEG4Level5";
                    }
                    return i2 != 256 ? unknownLevel : "MPEG4Level6";
                }
            } else if (i2 == 1) {
                // Dolby Vision levels are nine bits from 1 to 256, ordered by resolution and then
                // frame rate as the names read.
                return "DolbyVisionLevelHd24";
            } else {
                if (i2 == 2) {
                    return "DolbyVisionLevelHd30";
                }
                if (i2 == 4) {
                    return "DolbyVisionLevelFhd24";
                }
                if (i2 == 8) {
                    return "DolbyVisionLevelFhd30";
                }
                if (i2 == 16) {
                    return "DolbyVisionLevelFhd60";
                }
                if (i2 == 32) {
                    return "DolbyVisionLevelUhd24";
                }
                if (i2 == 64) {
                    return "DolbyVisionLevelUhd30";
                }
                if (i2 == 128) {
                    return "DolbyVisionLevelUhd48";
                }
                return i2 != 256 ? unknownLevel : "DolbyVisionLevelUhd60";
            }
        } else if (i2 == 1) {
            // H263 levels are eight bits from 1 (H263Level10) to 128 (H263Level70).
            return "H263Level10";
        } else {
            if (i2 == 2) {
                return "H263Level20";
            }
            if (i2 == 4) {
                return "H263Level30";
            }
            if (i2 == 8) {
                return "H263Level40";
            }
            if (i2 == 16) {
                return "H263Level45";
            }
            if (i2 == 32) {
                return "H263Level50";
            }
            if (i2 == 64) {
                return "H263Level60";
            }
            return i2 != 128 ? unknownLevel : "H263Level70";
        }
    }

    /**
     * Returns the profile name for family code i and profile value i2, using the same family codes
     * as getLevelName. The families are tested in a different order, but each test is an exact
     * equality, so the order does not change any result.
     */
    public static String getProfileName(int i, int i2) {
        // These nested tests handle H263, Dolby Vision, MPEG4, VP8 and VP9 first; the innermost
        // block then tries MPEG2, HEVC and AVC.
        if (i != 2) {
            if (i != 8) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            if (i == 6) {
                                // MPEG2 profiles count from 0 (Simple) to 5 (High) rather than
                                // using bit flags, with 2 mapping to the 4:2:2 profile.
                                return i2 != 0 ? i2 != 1 ? i2 != 2 ? i2 != 3 ? i2 != 4 ? i2 != 5 ? unknownProfile : "MPEG2ProfileHigh" : "MPEG2ProfileSpatial" : "MPEG2ProfileSNR" : "MPEG2Profile422" : "MPEG2ProfileMain" : "MPEG2ProfileSimple";
                            } else if (i == 7) {
                                // HEVC recognises bits 1, 2 and 4 plus 4096 for the HDR10 variant;
                                // every other value, such as 8, returns unknownProfile at the
                                // check below.
                                if (i2 == 1) {
                                    return "HEVCProfileMain";
                                }
                                if (i2 == 2) {
                                    return "HEVCProfileMain10";
                                }
                                if (i2 == 4) {
                                    return "HEVCProfileMainStill";
                                }
                                if (i2 != 4096) {
                                    return unknownProfile;
                                }
                                return "HEVCProfileMain10HDR10";
                            } else if (i == 1) {
                                // AVC uses bits 1 to 64 for its base profiles and the higher
                                // values 65536 and 524288 for the constrained variants; a value
                                // such as 128 is unmatched.
                                if (i2 == 1) {
                                    return "AVCProfileBaseline";
                                }
                                if (i2 == 2) {
                                    return "AVCProfileMain";
                                }
                                if (i2 == 4) {
                                    return "AVCProfileExtended";
                                }
                                if (i2 == 8) {
                                    return "AVCProfileHigh";
                                }
                                if (i2 == 16) {
                                    return "AVCProfileHigh10";
                                }
                                if (i2 == 32) {
                                    return "AVCProfileHigh422";
                                }
                                if (i2 == 64) {
                                    return "AVCProfileHigh444";
                                }
                                if (i2 == 65536) {
                                    return "AVCProfileConstrainedBaseline";
                                }
                                return i2 != 524288 ? unknownProfile : "AVCProfileConstrainedHigh";
                            }
                            // Family codes outside 1 to 8 end here.
                            return unknownProfile;
                        } else if (i2 == 1) {
                            // VP9 profiles 0 to 3 are bits 1 to 8, and the HDR forms of profiles 2
                            // and 3 use 4096 and 8192.
                            return "VP9Profile0";
                        } else {
                            if (i2 == 2) {
                                return "VP9Profile1";
                            }
                            if (i2 == 4) {
                                return "VP9Profile2";
                            }
                            if (i2 == 8) {
                                return "VP9Profile3";
                            }
                            if (i2 == 4096) {
                                return "VP9Profile2HDR";
                            }
                            return i2 != 8192 ? unknownProfile : "VP9Profile3HDR";
                        }
                    } else if (i2 == 1) {
                        // VP8 has a single recognised profile value, 1; any other value, including
                        // 0, returns unknownProfile.
                        return "VP8ProfileMain";
                    } else {
                        return unknownProfile;
                    }
                } else if (i2 == 1) {
                    // MPEG4 profiles are fifteen single bits from 1 to 32768; 16 is not among
                    // them, so that value yields unknownProfile.
                    return "MPEG4ProfileSimple";
                } else {
                    if (i2 == 2) {
                        return "MPEG4ProfileSimpleScalable";
                    }
                    if (i2 == 4) {
                        return "MPEG4ProfileCore";
                    }
                    if (i2 == 8) {
                        return "MPEG4ProfileMain";
                    }
                    if (i2 == 32) {
                        return "MPEG4ProfileScalableTexture";
                    }
                    if (i2 == 64) {
                        return "MPEG4ProfileSimpleFace";
                    }
                    if (i2 == 128) {
                        return "MPEG4ProfileSimpleFBA";
                    }
                    if (i2 == 256) {
                        return "MPEG4ProfileBasicAnimated";
                    }
                    if (i2 == 512) {
                        return "MPEG4ProfileHybrid";
                    }
                    if (i2 == 1024) {
                        return "MPEG4ProfileAdvancedRealTime";
                    }
                    if (i2 == 2048) {
                        return "MPEG4ProfileCoreScalable";
                    }
                    if (i2 == 4096) {
                        return "MPEG4ProfileAdvancedCoding";
                    }
                    if (i2 == 8192) {
                        return "MPEG4ProfileAdvancedCore";
                    }
                    if (i2 == 16384) {
                        return "MPEG4ProfileAdvancedScalable";
                    }
                    return i2 != 32768 ? unknownProfile : "MPEG4ProfileAdvancedSimple";
                }
            } else if (i2 == 1) {
                // Dolby Vision profiles are ten bits from 1 to 512, the last being
                // DolbyVisionProfileDvavSe.
                return "DolbyVisionProfileDvavPer";
            } else {
                if (i2 == 2) {
                    return "DolbyVisionProfileDvavPen";
                }
                if (i2 == 4) {
                    return "DolbyVisionProfileDvheDer";
                }
                if (i2 == 8) {
                    return "DolbyVisionProfileDvheDen";
                }
                if (i2 == 16) {
                    return "DolbyVisionProfileDvheDtr";
                }
                if (i2 == 32) {
                    return "DolbyVisionProfileDvheStn";
                }
                if (i2 == 64) {
                    return "DolbyVisionProfileDvheDth";
                }
                if (i2 == 128) {
                    return "DolbyVisionProfileDvheDtb";
                }
                if (i2 == 256) {
                    return "DolbyVisionProfileDvheSt";
                }
                return i2 != 512 ? unknownProfile : "DolbyVisionProfileDvavSe";
            }
        } else if (i2 == 1) {
            // H263 profiles are nine bits from 1 (Baseline) to 256 (HighLatency).
            return "H263ProfileBaseline";
        } else {
            if (i2 == 2) {
                return "H263ProfileH320Coding";
            }
            if (i2 == 4) {
                return "H263ProfileBackwardCompatible";
            }
            if (i2 == 8) {
                return "H263ProfileISWV2";
            }
            if (i2 == 16) {
                return "H263ProfileISWV3";
            }
            if (i2 == 32) {
                return "H263ProfileHighCompression";
            }
            if (i2 == 64) {
                return "H263ProfileInternet";
            }
            if (i2 == 128) {
                return "H263ProfileInterlace";
            }
            return i2 != 256 ? unknownProfile : "H263ProfileHighLatency";
        }
    }
}
