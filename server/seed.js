// Loads the rows the app reads but no screen creates. Each class is seeded only while it is
// empty, so running this again adds nothing. Images are placeholders: one solid circle each.
const zlib = require('zlib');

const base = process.env.SERVER_URL || 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'local-master-key',
};

async function call(method, path, body, type = 'application/json') {
  const res = await fetch(base + path, {
    method,
    headers: { ...headers, 'Content-Type': type },
    body: body === undefined ? undefined : type === 'application/json' ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}

// PNG of size w x h: a circle of colour fg on background bg (colours as [r, g, b]).
function png(w, h, fg, bg) {
  const raw = Buffer.alloc((w * 3 + 1) * h);
  const r = Math.min(w, h) * 0.35;
  for (let y = 0; y < h; y++) {
    raw[y * (w * 3 + 1)] = 0;
    for (let x = 0; x < w; x++) {
      const c = (x - w / 2) ** 2 + (y - h / 2) ** 2 <= r * r ? fg : bg;
      c.forEach((v, i) => { raw[y * (w * 3 + 1) + 1 + x * 3 + i] = v; });
    }
  }
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), data])));
    return Buffer.concat([len, Buffer.from(type), data, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0);
  ihdr.writeUInt32BE(h, 4);
  ihdr[8] = 8; // bit depth
  ihdr[9] = 2; // truecolour
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

async function image(name, w, h, fg) {
  const file = await call('POST', `/files/${name}.png`, png(w, h, fg, [240, 240, 240]), 'image/png');
  return { __type: 'File', name: file.name };
}

const cover = (name, fg) => image(name, 320, 180, fg);
const icon = (name, fg) => image(name, 96, 96, fg);

async function isEmpty(className) {
  // Not ?count=1: with the master key and no condition, PostgreSQL answers an estimate.
  const { results } = await call('GET', `/classes/${className}?limit=1`);
  return results.length === 0;
}

async function create(className, fields) {
  return call('POST', `/classes/${className}`, fields);
}

async function seed() {
  if (await isEmpty('Settings')) {
    await create('Settings', {
      ContactUs: '<h3>Contact us</h3><p>Write to support@garrovia.example.</p>',
      TermsAndConditions: '<h3>Terms and conditions</h3><p>Post only fables you made yourself.</p>',
      CopyRights: '<h3>Copyrights</h3><p>Each fable belongs to the user who recorded it.</p>',
      PrivacyPolicy: '<h3>Privacy policy</h3><p>We keep your account and your posts, nothing more.</p>',
    });
  }

  const topics = [
    { Title: 'Stories', Description: 'Short spoken stories.', color: [200, 60, 60],
      subs: ['Fairy tales', 'Ghost stories'] },
    { Title: 'Music', Description: 'Songs and sounds.', color: [60, 120, 200],
      subs: ['Humming', 'Instruments'] },
    { Title: 'Talk', Description: 'Thoughts and news.', color: [60, 160, 90], subs: [] },
  ];
  if (await isEmpty('BuzzTopics')) {
    for (const [i, t] of topics.entries()) {
      await create('BuzzTopics', {
        Title: t.Title,
        Description: t.Description,
        Icon: await icon(`topic-icon-${i}`, t.color),
        CoverImage: await cover(`topic-cover-${i}`, t.color),
        FollowedBy: [],
      });
    }
  }
  // Sub-topics: BuzzTopics rows with a TopicPointer to their parent topic.
  const { results } = await call('GET', '/classes/BuzzTopics?limit=1000');
  if (!results.some((r) => r.TopicPointer)) {
    for (const t of topics) {
      const parent = results.find((r) => r.Title === t.Title);
      if (!parent) continue;
      for (const [i, title] of t.subs.entries()) {
        await create('BuzzTopics', {
          Title: title,
          Description: `${title} in ${t.Title}.`,
          Icon: await icon(`subtopic-icon-${i}`, t.color),
          CoverImage: await cover(`subtopic-cover-${i}`, t.color),
          FollowedBy: [],
          TopicPointer: { __type: 'Pointer', className: 'BuzzTopics', objectId: parent.objectId },
        });
      }
    }
  }

  if (await isEmpty('BuzzInterests')) {
    const interests = [['Bedtime', 12, [120, 80, 180]], ['Comedy', 7, [230, 160, 40]], ['Nature', 3, [40, 150, 150]]];
    for (const [i, [title, count, color]] of interests.entries()) {
      await create('BuzzInterests', {
        Title: title,
        AudioCounts: count,
        CoverImage: await cover(`interest-cover-${i}`, color),
      });
    }
  }

  if (await isEmpty('SearchSlider')) {
    await create('SearchSlider', { Title: 'Welcome to GarroVia', Image: await cover('slider-0', [230, 100, 50]) });
    await create('SearchSlider', { Title: 'Record your first fable', Image: await cover('slider-1', [50, 100, 230]) });
  }
}

seed().then(() => console.log('seed: done'), (e) => { console.error(e); process.exit(1); });
