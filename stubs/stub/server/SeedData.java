/*
 * Keeps the backend's starting data as one JSON string: six user accounts, four gifts, rose and
 * VIP products, countries, numbered option groups, rooms, and a few settings and rates.
 */
package stub.server;

/**
 * Seed data of the stand-in for the app's backend server (not served here): the accounts, gifts,
 * products, options and rooms it starts with. Kept as a Java text block so it is on the class path
 * wherever the stubs are compiled.
 */
final class SeedData {
    /**
     * Private, so the class is never instantiated; the JSON field has no access modifier, which
     * makes it visible only inside stub.server.
     */
    private SeedData() {
    }

    /**
     * The closing quotes sit at the same indent as the JSON lines, so the text block strips those
     * eight leading spaces from every line and ends the string with a newline after the last
     * brace. Moving the closing quotes left would keep part of that indent in the string.
     */
    static final String JSON = """
        {
          "users": [
            {"ltid": "100001", "nickname": "Alice", "gender": "2", "age": "24", "business": "1",
             "video_price": 60, "balance": 0, "earning": 0, "iso": "PH", "country": "Philippines",
             "city": "Manila", "signature": "Hello from Manila", "height": "165", "emotion": "31",
             "purpose": "41", "income": "91", "label": "21,22", "user_level": 3, "is_recommend": 1,
             "business_status": "0", "phone": "639170000101", "password": "123456", "reg_time": 1600000000,
             "machine_video": "seed/alice.mp4", "call_switch": 1},
            {"ltid": "100002", "nickname": "Bella", "gender": "2", "age": "22", "business": "1",
             "video_price": 80, "balance": 0, "earning": 0, "iso": "US", "country": "United States",
             "city": "Austin", "signature": "Let's talk", "height": "170", "emotion": "32",
             "purpose": "42", "income": "92", "label": "22,23", "user_level": 5, "is_recommend": 0,
             "business_status": "0", "phone": "15550000102", "password": "123456", "reg_time": 1610000000,
             "machine_video": "seed/bella.mp4", "call_switch": 1},
            {"ltid": "100003", "nickname": "Chloe", "gender": "2", "age": "27", "business": "1",
             "video_price": 100, "balance": 0, "earning": 0, "iso": "IN", "country": "India",
             "city": "Mumbai", "signature": "", "height": "160", "emotion": "31", "purpose": "43",
             "income": "93", "label": "21", "user_level": 2, "is_recommend": 1, "business_status": "3",
             "phone": "919800000103", "password": "123456", "reg_time": 1620000000, "machine_video": ""},
            {"ltid": "200001", "nickname": "Mark", "gender": "1", "age": "30", "business": "0",
             "balance": 500, "earning": 0, "iso": "PH", "country": "Philippines", "city": "Cebu",
             "signature": "", "height": "178", "emotion": "31", "purpose": "41", "income": "92",
             "label": "11", "user_level": 4, "is_vip": 0, "business_status": "0",
             "phone": "639170000001", "password": "123456", "reg_time": 1630000000},
            {"ltid": "200002", "nickname": "Tom", "gender": "1", "age": "35", "business": "0",
             "balance": 50, "earning": 0, "iso": "US", "country": "United States", "city": "Dallas",
             "signature": "", "height": "182", "emotion": "32", "purpose": "42", "income": "93",
             "label": "12", "user_level": 6, "is_vip": 1, "vip_expire_timestamp": 4102444800,
             "business_status": "3", "phone": "15550000002", "password": "123456", "reg_time": 1640000000},
            {"ltid": "1001010010", "nickname": "Customer service", "gender": "2", "age": "", "business": "0",
             "balance": 0, "earning": 0, "user_level": 1, "business_status": "3", "reg_time": 1600000000}
          ],
          "gifts": [
            {"id": "1", "name": "Rose", "gold": "1", "image": "gift/rose.png", "type": 0, "egg": {"vibrate": 0, "duration": 0}},
            {"id": "2", "name": "Heart", "gold": "10", "image": "gift/heart.png", "type": 0, "egg": {"vibrate": 0, "duration": 0}},
            {"id": "3", "name": "Car", "gold": "100", "image": "gift/car.png", "type": 0, "egg": {"vibrate": 0, "duration": 0}},
            {"id": "4", "name": "Castle", "gold": "500", "image": "gift/castle.png", "type": 0, "egg": {"vibrate": 0, "duration": 0}}
          ],
          "roses": [
            {"id": "rose_100", "rose": "100", "price": "0.99", "name": "100 roses", "desc": "", "vip": "0", "is_recommend": 0},
            {"id": "rose_550", "rose": "550", "price": "4.99", "name": "550 roses", "desc": "+10%", "vip": "0", "is_recommend": 1},
            {"id": "rose_1200", "rose": "1200", "price": "9.99", "name": "1200 roses", "desc": "+20%", "vip": "0", "is_recommend": 0}
          ],
          "pays": [{"key": "google", "name": "Google Play", "sub": "", "ico": "", "url": ""}],
          "vips": [
            {"id": "vip_30", "name": "1 month", "desc": "Free chat and VIP badge", "price": "9.99", "is_recommend": 0, "days": 30},
            {"id": "vip_90", "name": "3 months", "desc": "Free chat and VIP badge", "price": "24.99", "is_recommend": 1, "days": 90}
          ],
          "banners": [{"url": "h5/college.html", "image": "oss/banner/1.png", "title": "Anchor college"}],
          "nations": [
            {"nation": "Philippines", "iso": "PH", "code": "63", "is_default": 1},
            {"nation": "United States", "iso": "US", "code": "1", "is_default": 0},
            {"nation": "India", "iso": "IN", "code": "91", "is_default": 0},
            {"nation": "Indonesia", "iso": "ID", "code": "62", "is_default": 0}
          ],
          "options": {
            "1": [{"id": "11", "name": "Sporty"}, {"id": "12", "name": "Funny"}, {"id": "13", "name": "Gentle"}],
            "2": [{"id": "21", "name": "Sweet"}, {"id": "22", "name": "Cheerful"}, {"id": "23", "name": "Elegant"}],
            "3": [{"id": "31", "name": "Single"}, {"id": "32", "name": "Divorced"}],
            "4": [{"id": "41", "name": "Friendship"}, {"id": "42", "name": "Chat"}, {"id": "43", "name": "Dating"}],
            "7": [{"id": "71", "name": "Pornography"}, {"id": "72", "name": "Harassment"}, {"id": "73", "name": "Fraud"}],
            "9": [{"id": "91", "name": "Below 1000$"}, {"id": "92", "name": "1000$-5000$"}, {"id": "93", "name": "Above 5000$"}],
            "10": [{"id": "101", "name": "Beautiful", "star": "5"}, {"id": "102", "name": "Patient", "star": "4"}, {"id": "103", "name": "Impolite", "star": "1"}]
          },
          "teams": [{"id": "1", "ghid": "800123", "name": "Star union", "desc": "Anchor union", "email": "union@127.0.0.1"}],
          "tasks": [
            {"id": 1, "name": "Complete your profile", "link": "h5/college.html"},
            {"id": 2, "name": "Make your first call", "link": ""}
          ],
          "lottery": {"price": 10, "min": 1, "max": 10, "prizes": ["1", "2", "3"],
                      "rules": "Each draw costs 10 roses and gives one gift into your bag."},
          "rooms": [
            {"room_no": "L100002", "ltid": "100002", "type": 0, "state": 0, "notice": "Welcome", "signature": "Live now", "price": 0},
            {"room_no": "P100001", "ltid": "100001", "type": -1, "state": 0, "notice": "Party time", "signature": "Party", "price": 0},
            {"room_no": "L100003", "ltid": "100003", "type": 0, "state": 0, "notice": "Ticket show", "signature": "VIP show", "price": 20, "mode": 1}
          ],
          "config": {"is_show_nearby_tab": 1, "business": "0"},
          "version": {"versionName": "1.0.0", "versionCode": 1, "describe": "", "upgrade": 0, "updateType": 0},
          "rate": 0.01,
          "share_rate": 0.1,
          "min_withdraw_rose": 1000,
          "call_prices": [60, 80, 100, 150],
          "greet_types": [{"type": 1, "name": "Text greetings", "max": 5}, {"type": 2, "name": "Voice greetings", "max": 3}]
        }
        """;
}
