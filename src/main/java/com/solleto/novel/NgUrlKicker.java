/*
 * Static filters that decide, from a page's domain and a link's URL or text, whether the link
 * counts as an episode. check runs blocks chosen by domain suffix, then generic rejections
 * (fragments, dot paths, mail and app schemes, share intents, file extensions), then more per-site
 * blocks. Each block can return early, so an earlier true or false overrides every later rule.
 * checkTargetUrl rejects one site's download-format links, and checkTitle rejects links by their
 * visible text. Both page handlers call check on each raw href before resolving it, and the index
 * handler calls checkTitle when an anchor closes.
 */
package com.solleto.novel;

import android.util.Log;

import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.UrlChecker;

public class NgUrlKicker {
	private static final String siteArcadia = "mai-net.";
	private static final String urlKeyOfArcadia = "&n=";
	private static final String TWITTER_INTENT = "twitter.com/intent/tweet?";

	//jumpable address judgement 
	public static boolean check(String domainStr, String url) {
		// For an archive-snapshot URL, the domain becomes the host captured after a later "http"
		// inside it, so the archived site's rules apply. If the pattern finds nothing, the given
		// domain is kept.
		if (UrlChecker.isArchiveToday(url)) {
			// judge by the archived page's domain
			String pre_id = StringUtil.getMatchString(url, "http.*http.*//([^/]+)/.*");
			if (pre_id != null) {
				domainStr = pre_id;
			}
		}
        // Links to that site without the "&n=" parameter are rejected, whatever the page's domain.
        if( url.contains( siteArcadia ) && !url.contains( urlKeyOfArcadia ) ) {
            Log.d("url","make url : 全件表示は対象外とする");
            return false;
        }
        // Domain blocks compare with endsWith, so subdomains share a site's rules.
        if( domainStr.endsWith( "mbbook.jp" ) ) {
            if( url.contains( "cntuniq=" ) ) {
                return false;
            }
            if( url.contains( "favorite.php" ) ) {
                return false;
            }
            if( url.contains( "ap_report_entry.php" ) ) {
                return false;
            }
            if( url.contains( "top.php" ) ) {
                return false;
            }

            // In this block a link must carry "pagecnt=" to pass, and the next test can still
            // reject it.
            if( !url.contains( "pagecnt=" ) ) {
                return false;
            }
            if( url.contains( "action=bookmark" ) ) {
                return false;
            }
        }
        if( domainStr.endsWith( "atnovels.net" ) ) {
            if( url.contains( "m=writer" ) ) {
                return false;
            }
            if( url.contains( "m=favorite" ) ) {
                return false;
            }
            if( url.contains( "m=genre" ) ) {
                return false;
            }
            if( url.contains( "m=novelsearch" ) ) {
                return false;
            }
            if( url.contains( "m=admin" ) ) {
                return false;
            }
            if( url.contains( "index.php" ) ) {
                return false;
            }
            if( url.contains( "myview=" ) ) {
                return false;
            }
        }
        // Both branches return, so on this domain only "/episodes/" URLs pass and no later rule
        // runs.
        if( domainStr.endsWith("kakuyomu.jp") ) {
            if( url.contains( "/episodes/" ) ) {
                return true;
            }
            return false;
        }
        if( domainStr.endsWith("pictbland.net" ) ) {
            if( url.contains( "cover" ) ) {
                return false;
            }
        }
        if( domainStr.endsWith("nijikana.net" ) ) {
            if( url.contains( "/about" ) ) {
                return false;
            }
            if( url.contains( "/webmaster" ) ) {
                return false;
            }
            if( url.contains( "/manual" ) ) {
                return false;
            }
            if( url.contains( "?freo%5Bagent%5D%5Btype%5D=" ) ) {
                return false;
            }
        }
        // This block decides outright: after its exclusions, only URLs with "/index/" or "/view/"
        // pass, and they skip every rule below.
        if( domainStr.endsWith("akatsuki-novels.com" ) ) {
            if( url.contains( "/reviews/" ) ) {
                return false;
            }
            if( url.contains( "/comments/" ) ) {
                return false;
            }
            if( url.contains( "original_keywords" ) ) {
                return false;
            }
            if( url.contains( "/users/" ) ) {
                return false;
            }
            if( url.contains( "/novels/view/" ) ) {
                return false;
            }
            if( url.contains( "page~" ) ) {
                return false;
            }
            if( !url.contains( "/index/" ) && !url.contains( "/view/" ) ) {
                return false;
            }
            return true;
        }
        if( domainStr.endsWith("syosetu.com") ) {
            if( url.contains( "/?p=" ) ) {
                return false;
            }
            if( url.contains( "/infotop/" ) ) {
                return false;
            }
            if( url.contains( "/list/" ) ) {
                return false;
            }
            // The URL must contain a purely numeric segment such as "/12345/"; a null result means
            // none was found.
            if( StringUtil.getMatchStringWithoutGroup( url, "/\\d+/" ) == null ) {
                return false;
            }
            if( url.contains( "/syuppan/view/bookid/" ) ) {
                return false;
            }
            if( url.contains( "/ihantsuhou/input/" ) ) {
                return false;
            }
            if( url.contains( "/mypage." ) ) {
                return false;
            }
        }
        // Tested on the URL alone, whatever the page's domain.
        if( url.contains( "pdfnovels.net/" ) ) {
            return false;
        }
        if( domainStr.endsWith( ".alphapolis.co.jp" ) ) {
            if( url.contains( "comment" ) ) {
                return false;
            }
            if( !url.contains( "/episode/" ) ) {
                return false;
            }
        }
        if( domainStr.endsWith( ".blog.fc2.com" ) ) {
            if( url.contains( "?xml" ) ) {
                return false;
            }
            if( url.contains( "blog-category-" ) ) {
                return false;
            }
            if( url.contains( "blog-date-" ) ) {
                return false;
            }
            if( url.contains( "?mode=friends" ) ) {
                return false;
            }
            if( url.contains( "/?pc" ) ) {
                return false;
            }
            if( url.contains( "/imgs/" ) ) {
                return false;
            }
            if( url.contains( "=form" ) ) {
                return false;
            }
            if( url.contains( "=res" ) ) {
                return false;
            }
            if( url.contains( "=tb" ) ) {
                return false;
            }
            if( url.contains( "/?all" ) ) {
                return false;
            }
            if( url.contains( "/archives.html" ) ) {
                return false;
            }
            if( url.contains( "?sp" ) ) {
                return false;
            }
            if( url.endsWith(".blog.fc2.com/") ) {
                return false;
            }
        }
        if( domainStr.endsWith( "syosetu.org" ) ) {
            if( url.contains( "?mode=search" ) ) {
                return false;
            }
            // A URL that ends with the numeric segment and a trailing slash is rejected; one with
            // more path after that segment passes this rule.
            if( StringUtil.getMatchStringWithoutGroup( url, "syosetu.org/novel/\\d+/$" ) != null ) {
                return false;
            }
        }
        if( domainStr.endsWith( "plus.fm-p.jp" ) ) {
            // Except for "book/page" URLs, only links carrying "first=1" pass.
            if( !url.contains( "book/page" ) ) {
                if( !url.contains( "first=1" ) ) {
                    return false;
                }
            }
        }
        // The same domain has a second block further down that accepts only URLs containing
        // "ans=".
        if( domainStr.endsWith( "uranai.nosv.org" ) ) {
            if( url.contains( "start?" ) ) {
                return false;
            }
            if( url.contains( "parts" ) ) {
                return false;
            }
            if( url.contains( "?ipn" ) ) {
                return false;
            }
        }
        // Matched with contains, so the name anywhere in the domain selects this block.
        if( domainStr.contains( "novema.jp" ) ) {
            if( url.contains( "/note" ) ) {
                return false;
            }
            if( url.contains( "/poll" ) ) {
                return false;
            }
            if( url.contains( "/review" ) ) {
                return false;
            }
        }
        if( domainStr.endsWith( ".pixiv.net" ) ) {
            if( !url.contains( "/show.php" ) ) {
                return false;
            }
        }
		// The generic rules below apply to every domain whose block did not return.
		if(url.startsWith("#"))
			return false;
		if(url.equals("index.php"))
			return false;
		if(url.equals("/"))
			return false;
		if(url.equals("."))
			return false;
		if(url.equals("./"))
			return false;
		if(url.equals(".."))
			return false;
		if(url.equals("../"))
			return false;
		if(url.contains("mailto:"))
			return false;
		if(url.contains("line://")) 
			return false;
		if(url.contains("/line.me/R/")) //for LINE
			return false;
		if(url.contains("comtogetterapp:")) 
			return false;
		//lowercase
		String url_low = url.toLowerCase();
		if(url_low.contains("javascript:")) 
			return false;
		if(url.contains(TWITTER_INTENT))
			return false;
		
		//ignore pdf default openning
		if(url_low.endsWith(".pdf"))
			return false;
		//ignore image default openning.
		if(url_low.endsWith(".jpg"))
				return false;
		if(url_low.endsWith(".jpeg"))
			return false;
		if(url_low.endsWith(".png"))
			return false;
        if(url_low.endsWith(".svg"))
            return false;
		//compressed file
		if(url_low.endsWith(".lzh"))
			return false;
		if(url_low.endsWith(".zip"))
			return false;
		//for blove
		if(domainStr.endsWith("blove.jp")) {
			if(url.endsWith("frm=section"))
				return false;
			if(url.contains("/novel/"))
				return true;
			return false;
		}
		//for google play
		if(domainStr.endsWith("play.google.com"))
			return false;
		//for ssnote
		if(domainStr.endsWith(".ssnote.net")) {
			if(url.endsWith("latests"))
				return false;
		}
		
		//for hatena
		if(url.contains("//b.hatena.ne.jp/")) {
			return false;
		}
		//for chronus
		if(domainStr.endsWith("zero.jp")) {
			if(url.contains("/novel_review_read.php")) {
					return false;
			}
		}
		//for silufenia
		if(domainStr.endsWith("silufenia.com")) {
			if(url.contains("rireki")) {
				return false;
			}
			if(url.contains("action=html2")) 
				return true;
			if(url.contains(".htm")) 
				return true;
			return false;		
		}
		if(domainStr.endsWith("alicex.jp")) {
				// Requires two numeric segments and captures the second, so "/12/345/" gives
				// "345"; with no match the URL is rejected.
				String num = StringUtil.getMatchString(url, "/\\d+/(\\d+)/");
				if(StringUtil.isEmpty(num))
					return false;
				return true;
		}
		if(domainStr.endsWith("cervan.jp")) {
			if(url.contains("story/c/")) 
				return true;
			return false;
		}
		if(domainStr.endsWith("sstokosokuho.com")) {
			if(url.contains("#")) 
				return false;		
			if(url.contains("/read/")) 
				return true;		
			return false;		
		}
		if( domainStr.endsWith("fujossy.jp") ) {
			if(url.contains("stories")) {
				return true;
			} else {
				return false;
			}
		}
		if( domainStr.endsWith("uranai.nosv.org") ) {
			if(url.contains("ans=")) {
				return true;
			} else {
				return false;
			}
		}
		if( domainStr.endsWith("tugikuru.jp") ) {
			if(url.contains("/content/detail")) {
				return true;
			} else {
				return false;
			}
		}
		if( domainStr.endsWith("novelup.plus") ) {
			if(url.contains("/comment")) {
				return false;
			}
			if(url.contains("p=")) {
				return false;
			}
			if(!url.contains("/story/")) {
				return false;
			}
		}
		if( domainStr.endsWith("fanbox.cc") ) {
			if(url.contains("/posts/")) {
				return true;
			} else {
				return false;
			}
		}
		if( url.contains("r401.net/yaruo/") ) {
			if(url.contains("r401.net/yaruo/")) {
				return false;
			}
			if(url.contains("/ylog")) {
				return false;
			}
			if(url.contains("/twitter.com/")) {
				return false;
			}
		} else if( domainStr.contains("privatter.net") ) {
			if( url.equals("https://privatter.net/p/10176191") ) {
				return false;
			}
			if(url.equals("https://privatter.net/p/")) {
				return false;
			}
			if(!url.contains("/p/")) {
				return false;
			}
		} else if( domainStr.contains("privatter.me") ) {
			if( url.equals("https://privatter.me/page/65731db989343") ) {
				return false;
			}
			if(url.equals("https://privatter.me/page/")) {
				return false;
			}
			if(url.equals("https://privatter.me/user/")) {
				return false;
			}
			// The absolute page prefix is required, so relative hrefs are rejected, as are links
			// with a "?p=" query.
			if(!url.contains("https://privatter.me/page/")) {
				return false;
			}
			if( url.contains("https://privatter.me/page/?p=") ) {
				return false;
			}
			if( url.contains("?p=") ) {
				return false;
			}
		}
        if(url.contains(".googlequicksearchbox"))
            return false;
        if( url.contains("auone.jp/app/download/") ) {
            return false;
        }
		// Reached only when no rule returned, so the URL is accepted.
		return true;
	}

	/**
	 * Rejects "/pdf/" and "/epub/" links on one site; every other URL passes.
	 */
	public static boolean checkTargetUrl(String url) {
		if (url.contains("syosetu.org")) {
			if (url.contains("/pdf/") || url.contains("/epub/")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Judges an anchor by its text after the URL has passed check, and a null title passes. Labels
	 * are matched exactly, by prefix or by containment, depending on the site.
	 */
	public static boolean checkTitle(final String domainStr, final String url, final String title) {
		if(title == null) return true;
        if( domainStr.endsWith(".syosetu.com") ) {
            if ( title.equals("< <") ) {
                return false;
            }
        }
		if( domainStr.endsWith("atnovels.net") ) {
			if ( title.contains("初めから読む") ) {
				return false;
			}
		}
        if( domainStr.endsWith("atwiki.jp") ) {
            if ( title.trim().isEmpty() ) {
                return false;
            }
            if ( "メニュー".equals(title) ) {
                return false;
            }
            if ( "右メニュー".equals(title) ) {
                return false;
            }
        }
        // Applies to every domain: a path segment starting with a dot, such as "/.x" or an
        // unresolved "/../", is rejected.
        if( url.contains("/.") ) {
            return false;
        }
		//kakuyomu
		if( domainStr.endsWith( "kakuyomu.jp" ) ) {
			// Blank text is allowed on this domain only for episode URLs.
			if ( title.trim().isEmpty() ) {
				if(!url.contains("/episodes/"))
					return false;
			}
			if ( "1話目から読む".equals(title) ) {
				return false;
			}
		}
        if( domainStr.endsWith( ".pixiv.net" ) ) {
            if ( title.trim().isEmpty() ) {
                return false;
            }
            if ( title.startsWith( "次の作品" ) ) {
                return false;
            }
            if ( title.startsWith( "この小説を読む" ) ) {
                return false;
            }
        }
		if( domainStr.endsWith( "zero.jp" ) ) {
			if ( title.startsWith( "戻る" ) ) {
                return false;
            }
        }
		if( domainStr.endsWith( "akatsuki-novels.com" ) ) {
			// This label is rejected only when the link also points at the mobile view path.
			if ( title.equals( "携帯サイト" ) ) {
				if( url.contains( "/mobile/novels/view/" ) ) {
					return false;
				}
			}
		}
		if( domainStr.endsWith( "fujossy.jp" ) ) {
			if ( title.equals( "作品を読む" ) ) {
				return false;
			}
		}
        if( domainStr.contains( "novema.jp" ) ) {
			// Containment: any text that includes this word is rejected, a broader test than the
			// exact labels above.
			if ( title.contains( "読む" ) ) {
				return false;
			}
        }
		return true;
	}

}
